package app.common.base.lib.main;

import jp.quatenex.welsalio.android.viewer.R;

/**
 * Attribute sets read with obtainStyledAttributes, indexed by position.
 */
public final class Styleable {

    /**
     * FlowLayout: 0 alignment ("left", else widespread), 1 row height, 2 max lines, 3 cell spacing
     * bottom, 4 cell spacing right. The attributes must be declared in this order, so that their
     * ids ascend as obtainStyledAttributes requires.
     */
    public static final int[] FlowLayout = {
            R.attr.flowAlignment,
            R.attr.flowRowHeight,
            R.attr.flowMaxLines,
            R.attr.flowCellSpacingBottom,
            R.attr.flowCellSpacingRight,
    };

    /**
     * ScalingNetworkImageView and NetworkImageDrawableViewTouch: 0 default image, 1 default scale
     * type, 2 error image, 3 error scale type, 4 view hidden with the image, 5 view shown with the
     * image, 6 scale type of the loaded image. Declared in this order, so their ids ascend.
     */
    public static final int[] ScalingNetworkImageView = {
            R.attr.defaultImage,
            R.attr.defaultScaleType,
            R.attr.errorImage,
            R.attr.errorScaleType,
            R.attr.hideViewId,
            R.attr.linkedViewId,
            R.attr.resultScaleType,
    };

    /**
     * Holds only constant arrays, so it cannot be instantiated.
     */
    private Styleable() {
    }
}
