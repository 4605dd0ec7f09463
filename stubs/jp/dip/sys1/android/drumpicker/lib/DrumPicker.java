/*
 * Stub: stands in for the DrumPicker library's picker (jp.dip.sys1.android.drumpicker.lib.DrumPicker),
 * which no registry serves. Written from its callers: a horizontal row of vertical drums, one
 * NumberPicker per row of values, that reports each drum's new position to a listener.
 */
package jp.dip.sys1.android.drumpicker.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class DrumPicker extends LinearLayout {

    public interface OnPositionChangedListener {
        /**
         * @param index    the drum (row) that moved
         * @param position the value position it stopped at
         */
        void onPositionChanged(int index, int position);
    }

    private final List<NumberPicker> drums = new ArrayList<NumberPicker>();
    private OnPositionChangedListener onPositionChangedListener;

    public DrumPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds a drum showing the given values.
     *
     * @param values the labels, top to bottom
     * @param width  the drum width in dp
     */
    public void addRow(String[] values, int width) {
        final int index = drums.size();
        NumberPicker drum = new NumberPicker(getContext());
        drum.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        drum.setMinValue(0);
        drum.setMaxValue(values.length - 1);
        drum.setDisplayedValues(values);
        drum.setWrapSelectorWheel(false);
        drum.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                report(index, newVal);
            }
        });
        drums.add(drum);
        addView(drum, new LayoutParams((int) (width * Util.getDisplayScale(getContext())),
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves a drum without notifying the listener.
     */
    public void setPosition(int row, int position) {
        drums.get(row).setValue(position);
    }

    public void setOnPostionChangedListener(OnPositionChangedListener listener) {
        onPositionChangedListener = listener;
    }

    /**
     * Settles the drums at once: every drum's current position is reported to the listener.
     */
    public void adjustNow() {
        for (int i = 0; i < drums.size(); i++) {
            report(i, drums.get(i).getValue());
        }
    }

    private void report(int index, int position) {
        if (onPositionChangedListener != null) {
            onPositionChangedListener.onPositionChanged(index, position);
        }
    }
}
