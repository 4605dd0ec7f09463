/*
 * A LinearLayout with a checked flag that it exposes as the android state_checked drawable state,
 * so state-list backgrounds and drawables inside it can show selection. setChecked and toggle
 * change the flag and then refresh the drawable state, which re-runs onCreateDrawableState to
 * merge the checked state in.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    public static final int[] checkedStateSet = {android.R.attr.state_checked};
    public boolean checked;

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked when
        // the view is checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            LinearLayout.mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    public CheckableLinearLayout(final Context context) {
        this(context, null);
    }

    public CheckableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
