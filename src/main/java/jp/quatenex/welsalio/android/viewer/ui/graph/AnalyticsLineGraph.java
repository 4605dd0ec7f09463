/*
 * A chart view that displays one analytics series at a time, with a tap-driven marker. Each
 * constructor creates a LineGraphMarker and attaches it, so markerView is set before any other
 * method runs. initChart configures touch behaviour, offsets and axis styling, then installs empty
 * data. setEntryDataWithMap turns an AnalyticsGraph into date labels and entries, passes the same
 * data set and labels to the marker, installs the data and posts a redraw. initChart must run
 * first, because numberFormat, which the left axis formatter reads, is only created there.
 */
package jp.quatenex.welsalio.android.viewer.ui.graph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import c.c.a.a.c.e_2;
import c.c.a.a.d.g_2;
import c.c.a.a.e.Entry;
import c.c.a.a.f.f_2;

import app.graph.marker.GraphRedrawTask;
import app.graph.marker.LineGraphMarker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsGraph;

public class AnalyticsLineGraph extends e_2 {
    public static final String TAG = AnalyticsLineGraph.class.getName();

    public LineGraphMarker markerView;
    /**
     * Replaced by a new list in initChart and in each setEntryDataWithMap call, and the marker
     * holds the same list instance.
     */
    public List<String> labels = new ArrayList<>();
    /**
     * Null until initChart runs; the formatter reads this field each time it formats, so
     * reassigning it changes later axis labels.
     */
    public DecimalFormat numberFormat;

    /**
     * Always null; it is used as both the chart description and the data set label.
     */
    public final String description = null;

    public AnalyticsLineGraph(final Context context) {
        super(context);

        markerView = new LineGraphMarker(context);
        setMarkerView(markerView);
    }

    public AnalyticsLineGraph(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        markerView = new LineGraphMarker(context);
        setMarkerView(markerView);
    }

    public AnalyticsLineGraph(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        markerView = new LineGraphMarker(context);
        setMarkerView(markerView);
    }

    /**
     * The only touch interaction left on is tap highlighting: drag highlighting, pinch zoom,
     * scaling and double-tap zoom are all turned off.
     */
    public void initChart() {
        setLogEnabled(false);
        setDescription(description);
        getLegend().a = false;
        setDrawMarkerViews(true);
        setHighlightPerDragEnabled(false);
        setHighlightPerTapEnabled(true);
        setPinchZoom(false);
        setTouchEnabled(true);
        setDoubleTapToZoomEnabled(false);
        setScaleEnabled(false);

        setMinOffset(0.0f);
        setExtraLeftOffset(4.0f);
        setExtraTopOffset(24.0f);
        setExtraRightOffset(12.0f);
        setExtraBottomOffset(0.0f);

        g_2 leftAxis = getAxisLeft();
        // Values are rounded before formatting, so 12345.6 becomes 12346 and is shown as "12,346".
        numberFormat = new DecimalFormat("###,##0");
        f_2 formatter = new f_2() {
            @Override
            public String a(final float value, final g_2 axis) {
                return numberFormat.format(Math.round(value));
            }
        };
        leftAxis.J = g_2.b_2.OUTSIDE_CHART;
        leftAxis.q = formatter;
        leftAxis.C = 0.0f;
        leftAxis.u = 2;
        leftAxis.y = false;
        leftAxis.r = new float[0];
        leftAxis.l = false;
        leftAxis.z = false;
        leftAxis.n = new DashPathEffect(new float[]{ 3f, 6f }, 0f);
        // 1.5 px, taken to dp by the screen density and converted back
        DisplayMetrics displayMetrics = c.c.a.a.k.f_2.a;
        // With densityDpi 480 the divisor is 3.0, so 0.5 is passed; with no display metrics, 1.5
        // is passed unchanged.
        leftAxis.h = c.c.a.a.k.f_2.a(displayMetrics != null ? 1.5f / (displayMetrics.densityDpi / 160.0f) : 1.5f);
        leftAxis.c_4 = c.c.a.a.k.f_2.a(-14f);
        leftAxis.b = c.c.a.a.k.f_2.a(12f);
        leftAxis.a(11f);
        leftAxis.f = Color.parseColor("#999999");
        leftAxis.d = App.getTypeface();

        c.c.a.a.d.f_2 xAxis = getXAxis();
        xAxis.B = c.c.a.a.d.f_2.a_2.BOTTOM;
        xAxis.l = false;
        xAxis.z = true;
        xAxis.k = false;
        xAxis.c_4 = c.c.a.a.k.f_2.a(9f);
        xAxis.b = c.c.a.a.k.f_2.a(0f);
        xAxis.w = 5;
        xAxis.a(11f);
        xAxis.f = Color.parseColor("#999999");
        xAxis.d = App.getTypeface();

        c.c.a.a.d.g_2 rightAxis = getAxisRight();
        rightAxis.a = false;

        // Resets the labels and installs an empty data object, so the chart shows no entries until
        // setEntryDataWithMap runs.
        labels = new ArrayList<>();
        setData(new c.c.a.a.e.f_2());

        if (markerView != null) {
            // Passes the viewport handler's rect to the marker so the marker knows the chart's
            // content area.
            markerView.setContentRect(getViewPortHandler().b);
        }
    }

    /**
     * Shows one series of the result: the page views, or the Twitter, Facebook or Hatena bookmark
     * counts when that flag is set. The X labels are the dates, by hour for today and yesterday
     * and by day for the month view (dateType 30); null values leave a gap. The marker gets the
     * same series and labels, and the graph is redrawn on the UI thread.
     */
    public void setEntryDataWithMap(final AnalyticsGraph graphData, final int dateType,
            final boolean twitter, final boolean facebook, final boolean hatebu) {
        // Only dateType 30 selects the month format; every other value uses the default label
        // format.
        SimpleDateFormat format = (dateType == 30) ? markerView.getLabelMonthFormat() : markerView.getLabelFormat();
        labels = new ArrayList<>();
        List<Long> dates = graphData.getDate();
        if (dates != null) {
            for (Long date : dates) {
                // A null date still adds an empty label, so label positions stay aligned with
                // value positions.
                labels.add(date != null ? format.format(new Date(date)) : "");
            }
        }

        // The flags are checked in order, and the first true flag wins, so twitter and facebook
        // both true shows the Twitter series.
        List<Long> values = twitter ? graphData.getTwitter()
                : facebook ? graphData.getFacebook()
                : hatebu ? graphData.getHatebu()
                : graphData.getPageView();
        List<Entry> entries = new ArrayList<>();
        if (values != null) {
            // The loop index becomes the entry's x position, so values [5, null, 7] give entries
            // at 0 and 2, matching labels 0 and 2.
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) != null) {
                    entries.add(new Entry(values.get(i).floatValue(), i));
                }
            }
        }

        c.c.a.a.e.g_2 dataSet = new c.c.a.a.e.g_2(entries, description);
        List<c.c.a.a.e.g_2> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // The marker receives the same data set object and labels list that go into the chart
        // data.
        markerView.setLineDataSet(dataSet);
        markerView.setListXVals(labels);
        setData(new c.c.a.a.e.f_2(labels, dataSets));
        post(new GraphRedrawTask(this));
    }

}
