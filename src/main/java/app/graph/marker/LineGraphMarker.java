/*
 * Marker view inflated from analytics_graph_marker that, after the superclass draws it, paints a
 * filled anti-aliased circle at the marked point. The circle takes its colour from lineDataSet and
 * is kept off the content rect's edges. setContentRect must be called before any draw with a data
 * set, since bounds is read without a null check. The labels, formats and x values are only stored
 * here for other code to read.
 */
package app.graph.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

import c.c.a.a.d.e_2;
import c.c.a.a.e.g_2;
import c.c.a.a.k.f_2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.R;

public class LineGraphMarker extends e_2 {

    public static final String CLASS_NAME = LineGraphMarker.class.getName();

    public Paint paint;

    public TextView topLabel = null;

    public TextView bottomLabel = null;

    public RectF bounds = null;

    public g_2 lineDataSet = null;

    public List<String> xValues = null;
    /**
     * Formats counts with thousands separators and no decimals, so 12345.6 becomes 12,346.
     */
    public DecimalFormat valueFormat = new DecimalFormat("###,##0");
    public SimpleDateFormat labelFormat = new SimpleDateFormat("M/d H:mm");
    public SimpleDateFormat labelMonthFormat = new SimpleDateFormat("yyyy/MM/dd");

    public LineGraphMarker(Context context) {
        super(context, R.layout.analytics_graph_marker);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void a(Canvas canvas, float posx, float posy) {
        canvas.toString();

        super.a(canvas, posx, posy);

        if (lineDataSet != null) {
            paint.setColor(lineDataSet.D());
            float diameter = lineDataSet.t;

            // keep the circle inside the content rect
            if (posy + diameter >= bounds.bottom) {
                posy -= diameter;
            } else if (posy - diameter <= bounds.top) {
                posy += diameter;
            }
        }

        canvas.drawCircle(posx, posy, f_2.a(6f), paint);
    }

    public SimpleDateFormat getLabelFormat() {
        return labelFormat;
    }

    public SimpleDateFormat getLabelMonthFormat() {
        return labelMonthFormat;
    }

    public void setContentRect(RectF rect) {
        // toString makes a null rect fail here with NullPointerException instead of later while
        // drawing.
        rect.toString();
        bounds = rect;
    }

    public void setLineDataSet(g_2 lineDataSet) {
        this.lineDataSet = lineDataSet;
    }

    public void setListXVals(List<String> data) {
        this.xValues = data;
    }
}
