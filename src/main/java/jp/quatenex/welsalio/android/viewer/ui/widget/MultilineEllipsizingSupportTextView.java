/*
 * A TextView that stores the last text, max-lines value and ellipsize mode passed to its setters
 * in public fields. Each setter first forwards the value to TextView unchanged and then records
 * it, so the fields mirror the last requested values. onMeasure adds nothing beyond the superclass
 * measure pass.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that keeps the text, max lines and ellipsize mode it was given.
 */
public class MultilineEllipsizingSupportTextView extends TextView {

    public CharSequence fullText;
    public int maxLines;
    public TextUtils.TruncateAt ellipsize;

    public MultilineEllipsizingSupportTextView(final Context context) {
        this(context, null);
    }

    public MultilineEllipsizingSupportTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultilineEllipsizingSupportTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isInEditMode()) {
            return;
        }
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt ellipsize) {
        super.setEllipsize(ellipsize);
        this.ellipsize = ellipsize;
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
        // The text is kept exactly as passed, which can differ from what TextView shows once it
        // applies ellipsizing.
        this.fullText = text;
    }
}
