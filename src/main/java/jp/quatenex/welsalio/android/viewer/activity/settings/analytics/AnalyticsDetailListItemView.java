/*
 * A list row that shows a title and a count, formatting the count with a number pattern from
 * string resources when it parses as a long. The child views are bound in onFinishInflate, so
 * setTitleAndCount works only on a view inflated from its layout.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings.analytics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.ui.widget.MultilineEllipsizingSupportTextView;

public class AnalyticsDetailListItemView extends RelativeLayout {

	public final String TAG = AnalyticsDetailListItemView.class.getName();

	/**
	 * Read once in each constructor and used as a DecimalFormat pattern for every count.
	 */
	public final String countFormat;

	public MultilineEllipsizingSupportTextView titleText;

	public TextView countText;

	public AnalyticsDetailListItemView(Context context) {
		super(context);
		countFormat = context.getString(R.string.analytics_works_count_format);
	}

	public AnalyticsDetailListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		countFormat = context.getString(R.string.analytics_works_count_format);
	}

	public AnalyticsDetailListItemView(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
		super(context, attributeSet, defaultStyle);
		countFormat = context.getString(R.string.analytics_works_count_format);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		titleText = (MultilineEllipsizingSupportTextView) findViewById(R.id.title);
		countText = (TextView) findViewById(R.id.count_text);
	}

	public void setTitleAndCount(final String paramTitle, final String paramCount) {
		titleText.setText(paramTitle);
		String count = paramCount;

		// Null and empty counts skip formatting and go to setText unchanged.
		if (count != null && !count.isEmpty()) {
			try {
				// Text with spaces, signs or separators the parser rejects, or values beyond the
				// long range, throw here and are shown as given; with a pattern such as "#,##0",
				// "1234" would be shown as "1,234".
				final long longCount = Long.parseLong(count);
				final DecimalFormat decimal = new DecimalFormat(countFormat);
				count = decimal.format(longCount);
			} catch (final NumberFormatException e) {
				// not a number: show the text unformatted
			}
		}

		countText.setText(count);
	}

}
