/*
 * A clickable RelativeLayout with a checked flag that it shows as the state_checked drawable
 * state, keeps across instance-state saving and reports to one listener. A click toggles the flag
 * before normal click handling. setChecked refreshes the drawable state and then calls the
 * listener, unless a notification is already running. SavedState wraps the parent's saved state
 * and adds the flag, written to and read from a Parcel in the same order.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    public static final int[] checkedStateSet = {android.R.attr.state_checked};

    public static class SavedState extends BaseSavedState {
        public boolean checked;

        /**
         * Constructor called from {@link CheckableRelativeLayout#onSaveInstanceState()}
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            // The parent state is read first, then the Boolean written by writeValue in
            // writeToParcel, and the cast unboxes it, so the read order must match the write
            // order.
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        /**
         * The Parcelable contract needs this creator so the framework can rebuild a SavedState
         * from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        @Override
        public String toString() {
            return CheckableRelativeLayout.class.getSimpleName() + ".SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }
    }

    public boolean checked;
    public boolean notifying;
    public OnCheckedChangeListener checkedChangeListener;

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        // The extra slot is reserved only when checked, because only then is state_checked
        // appended.
        if (checked) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, checkedStateSet);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.checked = checked;

        return ss;
    }

    public CheckableRelativeLayout(Context context) {
        this(context, null);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Being clickable lets touches reach performClick, which drives the toggle.
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The parent state is restored first, then the flag through setChecked, so the drawable
        // state refreshes and a set listener is called if the flag differs.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        requestLayout();
    }

    @Override
    public boolean performClick() {
        // Because the toggle runs before super.performClick, an OnClickListener already sees the
        // new checked value.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(final boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            // A change made from within onCheckedChanged still updates the flag and drawable but
            // returns here. For example, a listener that calls setChecked(false) when told true
            // leaves the view unchecked without a second callback.
            if (notifying) {
                return;
            }

            // Guards against re-entrant notification when the listener changes the state back
            notifying = true;
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(checked);
            }
            notifying = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(boolean checked);
    }
}
