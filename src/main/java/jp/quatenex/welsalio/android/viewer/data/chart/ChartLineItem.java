/*
 * Holds one point of a line chart: an axis label, a float value and a separate valloon label
 * string, all set once through the constructor though the fields stay public.
 */
package jp.quatenex.welsalio.android.viewer.data.chart;

public class ChartLineItem {

    public String mLabel;
    public float mValue;
    public String mValloonLabel;

    public ChartLineItem(String label, float value, String valloonLabel) {
        mLabel = label;
        mValue = value;
        mValloonLabel = valloonLabel;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getValue() {
        return mValue;
    }

    public String getValloonLabel() {
        return mValloonLabel;
    }
}
