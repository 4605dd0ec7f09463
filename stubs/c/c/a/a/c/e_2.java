/*
 * Stub: the line chart view of a small stand-in for the obfuscated line-chart library (c.c.a.a.*)
 * that AnalyticsLineGraph and LineGraphMarker are built on, which no registry serves. Written
 * from those callers: it plots each line of its data over the X labels, with Y axis labels and
 * grid lines, an X axis line and labels, an optional legend and description, and a marker at the
 * entry the user taps or drags to. It has no zoom (the app turns zooming off).
 */
package c.c.a.a.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import c.c.a.a.d.AxisBase;
import c.c.a.a.d.Legend;
import c.c.a.a.d.g_2;
import c.c.a.a.e.Entry;
import c.c.a.a.k.ViewPortHandler;

public class e_2 extends View {
    private static final String TAG = "LineChart";

    private c.c.a.a.e.f_2 data = new c.c.a.a.e.f_2();
    private c.c.a.a.d.e_2 marker;
    private Legend legend;
    private g_2 axisLeft;
    private g_2 axisRight;
    private c.c.a.a.d.f_2 xAxis;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private boolean logEnabled;
    private String description;
    private boolean drawMarkerViews = true;
    private boolean highlightPerDrag = true;
    private boolean highlightPerTap = true;
    private boolean touchEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom;
    private boolean scaleEnabled;
    private float minOffset;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;

    /**
     * The highlighted entry of the first line, or null.
     */
    private Entry highlighted;
    private float downX;
    private float downY;
    private boolean moved;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public e_2(Context context) {
        super(context);
        init(context);
    }

    public e_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public e_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        c.c.a.a.k.f_2.init(context);
        legend = new Legend();
        axisLeft = new g_2();
        axisRight = new g_2();
        xAxis = new c.c.a.a.d.f_2();
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setMarkerView(c.c.a.a.d.e_2 marker) {
        this.marker = marker;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Text drawn in the bottom right corner; null for none.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * Least space on each side of the plotting area, in dp.
     */
    public void setMinOffset(float dp) {
        minOffset = dp;
    }

    public void setExtraLeftOffset(float dp) {
        extraLeft = dp;
    }

    public void setExtraTopOffset(float dp) {
        extraTop = dp;
    }

    public void setExtraRightOffset(float dp) {
        extraRight = dp;
    }

    public void setExtraBottomOffset(float dp) {
        extraBottom = dp;
    }

    public g_2 getAxisLeft() {
        return axisLeft;
    }

    public g_2 getAxisRight() {
        return axisRight;
    }

    public c.c.a.a.d.f_2 getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /**
     * Replaces the data and clears the highlight; invalidate() draws it.
     */
    public void setData(c.c.a.a.e.f_2 data) {
        this.data = data;
        highlighted = null;
        if (logEnabled) {
            Log.d(TAG, "data: " + data.xVals.size() + " x labels, " + data.dataSets.size() + " lines");
        }
    }

    // ----- layout

    private float[] yRange(g_2 axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (c.c.a.a.e.g_2 set : data.dataSets) {
            for (Entry e : set.entries) {
                min = Math.min(min, e.value);
                max = Math.max(max, e.value);
            }
        }
        if (min > max) {
            min = 0f;
            max = 0f;
        }
        if (!Float.isNaN(axis.C)) {
            min = axis.C;
            max = Math.max(max, min);
        }
        int steps = Math.max(1, axis.u - 1);
        float step = niceStep((max - min) / steps);
        return new float[] { min, min + step * steps };
    }

    /**
     * The smallest of 1, 2, 5 or 10 times a power of ten that is at least the given step.
     */
    private static float niceStep(float raw) {
        if (raw <= 0f) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double nice = residual <= 1 ? 1 : residual <= 2 ? 2 : residual <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    private float[] labelValues(g_2 axis) {
        float[] range = yRange(axis);
        int count = Math.max(axis.u, 2);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = range[0] + (range[1] - range[0]) * i / (count - 1);
        }
        return values;
    }

    private float yLabelsWidth(g_2 axis) {
        if (!axis.a || !axis.k) {
            return 0f;
        }
        axis.applyText(textPaint);
        float width = 0f;
        for (float v : labelValues(axis)) {
            width = Math.max(width, textPaint.measureText(axis.format(v)));
        }
        return width + axis.b;
    }

    private float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Works out the plotting area into the view port handler's rectangle.
     */
    private void computeContentRect() {
        float left = yLabelsWidth(axisLeft);
        float right = yLabelsWidth(axisRight);
        float top = 0f;
        float bottom = 0f;
        if (xAxis.a && xAxis.k) {
            xAxis.applyText(textPaint);
            bottom += textHeight(textPaint) + xAxis.c_4;
        }
        if (legend.a && !data.dataSets.isEmpty()) {
            legend.applyText(textPaint);
            bottom += textHeight(textPaint) + legend.c_4;
        }
        float min = c.c.a.a.k.f_2.a(minOffset);
        viewPortHandler.b.set(
                Math.max(min, left) + c.c.a.a.k.f_2.a(extraLeft) + getPaddingLeft(),
                Math.max(min, top) + c.c.a.a.k.f_2.a(extraTop) + getPaddingTop(),
                getWidth() - Math.max(min, right) - c.c.a.a.k.f_2.a(extraRight) - getPaddingRight(),
                getHeight() - Math.max(min, bottom) - c.c.a.a.k.f_2.a(extraBottom) - getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeContentRect();
    }

    private float xPixel(int xIndex) {
        RectF content = viewPortHandler.b;
        int count = data.getXCount();
        if (count <= 1) {
            return content.centerX();
        }
        return content.left + content.width() * xIndex / (count - 1);
    }

    private float yPixel(g_2 axis, float value) {
        RectF content = viewPortHandler.b;
        float[] range = yRange(axis);
        float fraction = range[1] > range[0] ? (value - range[0]) / (range[1] - range[0]) : 0f;
        return axis.y ? content.top + content.height() * fraction : content.bottom - content.height() * fraction;
    }

    // ----- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeContentRect();
        RectF content = viewPortHandler.b;

        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);

        for (c.c.a.a.e.g_2 set : data.dataSets) {
            if (set.entries.isEmpty()) {
                continue;
            }
            linePaint.setPathEffect(null);
            linePaint.setColor(set.D());
            linePaint.setStrokeWidth(set.lineWidth);
            fillPaint.setColor(set.D());
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.entries) {
                float x = xPixel(e.xIndex);
                float y = yPixel(axisLeft, e.value);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
            for (Entry e : set.entries) {
                canvas.drawCircle(xPixel(e.xIndex), yPixel(axisLeft, e.value), set.t / 2f, fillPaint);
            }
        }

        if (legend.a && !data.dataSets.isEmpty()) {
            drawLegend(canvas);
        }
        if (description != null) {
            textPaint.setTextSize(c.c.a.a.k.f_2.a(9f));
            textPaint.setColor(xAxis.f);
            textPaint.setTypeface(null);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - c.c.a.a.k.f_2.a(4f),
                    getHeight() - getPaddingBottom() - c.c.a.a.k.f_2.a(4f), textPaint);
        }

        if (drawMarkerViews && marker != null && highlighted != null && !data.dataSets.isEmpty()) {
            float x = xPixel(highlighted.xIndex);
            float y = yPixel(axisLeft, highlighted.value);
            if (content.contains(x, y) || content.isEmpty()) {
                marker.a(canvas, x, y);
            }
        }
    }

    private void drawYAxis(Canvas canvas, g_2 axis, boolean left) {
        if (!axis.a) {
            return;
        }
        RectF content = viewPortHandler.b;
        float[] values = labelValues(axis);
        axis.r = values;
        if (axis.l) {
            setUpGrid(axis);
            for (float v : values) {
                float y = yPixel(axis, v);
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
        }
        if (axis.z) {
            setUpAxisLine(axis);
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, linePaint);
        }
        if (axis.k) {
            axis.applyText(textPaint);
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - axis.b : content.right + axis.b;
            float half = textHeight(textPaint) / 2f - textPaint.getFontMetrics().descent;
            for (float v : values) {
                canvas.drawText(axis.format(v), x, yPixel(axis, v) + half + axis.c_4, textPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.a) {
            return;
        }
        RectF content = viewPortHandler.b;
        int count = data.getXCount();
        if (xAxis.l) {
            setUpGrid(xAxis);
            for (int i = 0; i < count; i++) {
                float x = xPixel(i);
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
        }
        if (xAxis.z) {
            setUpAxisLine(xAxis);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }
        if (xAxis.k && !data.xVals.isEmpty()) {
            xAxis.applyText(textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float space = textPaint.measureText("m") * xAxis.w;
            float baseline = content.bottom + xAxis.c_4 - textPaint.getFontMetrics().ascent;
            float lastRight = -Float.MAX_VALUE;
            for (int i = 0; i < data.xVals.size(); i++) {
                String label = data.xVals.get(i);
                float half = textPaint.measureText(label) / 2f;
                float x = xPixel(i) + xAxis.b;
                if (x - half < lastRight + space) {
                    continue;
                }
                canvas.drawText(label, x, baseline, textPaint);
                lastRight = x + half;
            }
        }
    }

    private void setUpGrid(AxisBase axis) {
        linePaint.setColor(axis.gridColor);
        linePaint.setStrokeWidth(axis.h);
        linePaint.setPathEffect(axis.n);
    }

    private void setUpAxisLine(AxisBase axis) {
        linePaint.setColor(axis.axisLineColor);
        linePaint.setStrokeWidth(c.c.a.a.k.f_2.a(1f));
        linePaint.setPathEffect(null);
    }

    private void drawLegend(Canvas canvas) {
        legend.applyText(textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float size = legend.e;
        float x = getPaddingLeft() + legend.b;
        float baseline = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
        for (c.c.a.a.e.g_2 set : data.dataSets) {
            fillPaint.setColor(set.D());
            canvas.drawRect(x, baseline - size, x + size, baseline, fillPaint);
            x += size * 1.5f;
            String label = set.label == null ? "" : set.label;
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + size;
        }
    }

    // ----- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    moved = true;
                }
                if (moved && highlightPerDrag) {
                    highlightAt(event.getX(), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && highlightPerTap) {
                    highlightAt(event.getX(), true);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Highlights the entry of the first line nearest to the touched X; a tap on the entry
     * already highlighted clears it.
     */
    private void highlightAt(float x, boolean toggle) {
        if (data.dataSets.isEmpty()) {
            return;
        }
        RectF content = viewPortHandler.b;
        int count = data.getXCount();
        int index = count <= 1 || content.width() <= 0 ? 0
                : Math.round((x - content.left) / content.width() * (count - 1));
        Entry entry = data.dataSets.get(0).nearest(Math.max(0, Math.min(count - 1, index)));
        highlighted = (toggle && entry == highlighted) ? null : entry;
        invalidate();
    }
}
