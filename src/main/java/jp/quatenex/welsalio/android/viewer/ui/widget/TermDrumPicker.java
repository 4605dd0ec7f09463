/*
 * A three-row drum picker for year, month and day that starts on today and keeps the selection
 * from going past today. init fills the rows with labelled strings (the last five years, twelve
 * months, and 31 days with an 'all' entry at index 0 and at index 32), sets today's positions, and
 * registers a listener that records each move and calls adjustToToday. adjustNow re-runs the same
 * adjustment. The getters parse the labels back to numbers, and the day getter returns 0 for
 * either 'all' entry.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

import jp.dip.sys1.android.drumpicker.lib.DrumPicker;
import jp.dip.sys1.android.drumpicker.lib.Util;

/**
 * 並みスクロールで年月日を選択する時に使用するタームドラムピッカー
 */
public class TermDrumPicker extends DrumPicker {

    public static final String TAG = TermDrumPicker.class.getSimpleName();
    public boolean initFailed = false;
    public final Calendar today;
    public String[] years;
    public String[] months;
    public String[] days;
    public int[] positions;
    public int currentYear;

    public TermDrumPicker(final Context context) {
        this(context, null);
    }

    public TermDrumPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.today = Calendar.getInstance();
        try {
            init();
        } catch (RuntimeException e) {
            // 初期化に失敗した場合は空のピッカーにする
            e.getMessage();
            // initFailed tells callers that the rows were cleared and that the arrays and
            // positions may not have been set.
            removeAllViews();
            initFailed = true;
        }
    }

    /**
     * 年月または月日を使って本日より後ろの場合は本日にする
     */
    public final void adjustToToday() {
        int today_year = today.get(Calendar.YEAR);
        int today_month = today.get(Calendar.MONTH);
        int today_day = today.get(Calendar.DAY_OF_MONTH);
        // Labels are parsed by stripping their unit suffix, so '3月' gives 3 and then 2 after the
        // -1, matching the zero-based Calendar.MONTH.
        int select_year = Integer.parseInt(years[positions[0]].replace("年", ""));
        int select_month = Integer.parseInt(months[positions[1]].replace("月", "")) - 1;

        // 0月～11月で変換しているので月は-1して検査
        if (select_year == today_year && select_month > today_month) {
            setPosition(1, today_month);
            positions[1] = today_month;
            select_month = today_month;
        }

        // Indices 0 and 32 are the 'all' entries, which have no day number, so day clamping is
        // skipped.
        if (positions[2] == 0 || positions[2] == 32) {
            return;
        }

        int select_day = Integer.parseInt(days[positions[2]].replace("日", ""));
        // For days 1 to 31 the position index equals the day number, so position today_day selects
        // today.
        if (select_year == today_year && select_month >= today_month && select_day > today_day) {
            setPosition(2, today_day);
            positions[2] = today_day;
            select_day = today_day;
        }

        // 存在しない月日は下は選択できないようにする
        Calendar maxDate = Calendar.getInstance();
        // Clamping to the real month length means, for example, that day 31 in a 30-day month
        // moves to position 30.
        maxDate.set(select_year, select_month, 1);
        int maxDay = maxDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (select_day > maxDay) {
            setPosition(2, maxDay);
            positions[2] = maxDay;
        }
    }

    public void init() {
        // 現在日付の設定
        currentYear = today.get(Calendar.YEAR);
        int current_month = today.get(Calendar.MONTH);
        int current_day = today.get(Calendar.DAY_OF_MONTH);

        // 年の生成
        years = new String[5];
        for (int i = 0; i < years.length; i++) {
            // Index i gives year currentYear - 4 + i, so the last entry (index 4) is the current
            // year.
            years[i] = String.valueOf(i - years.length + currentYear + 1) + "年";
        }
        addRow(years, 120);

        months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = String.valueOf(i + 1) + "月";
        }
        addRow(months, 80);

        days = new String[33];
        days[0] = "全て";
        for (int i = 0; i < 31; i++) {
            days[i + 1] = String.valueOf(i + 1) + "日";
        }
        days[32] = "全て";
        addRow(days, 80);

        // 現在日付になるように設定する
        positions = new int[] {years.length - 1, current_month, current_day};
        setPosition(0, years.length - 1);
        setPosition(1, current_month);
        setPosition(2, current_day);

        // 値が変化した場合は位置の調整を実施する
        setOnPostionChangedListener(new OnPositionChangedListener() {

            @Override
            public void onPositionChanged(final int index, final int position) {
                positions[index] = position;
                adjustToToday();
            }
        });
    }

    @Override
    public void adjustNow() {
        super.adjustNow();
        adjustToToday();
    }

    public int getDay() {
        // 0と32は「全て」なので0を返す
        return (positions[2] > 0 && positions[2] < 32) ? Integer.parseInt(days[positions[2]].replace("日", "")) : 0;
    }

    public int getMonth() {
        // The month returned is one-based, unlike the zero-based value used inside adjustToToday.
        return Integer.parseInt(months[positions[1]].replace("月", ""));
    }

    public int getYear() {
        return Integer.parseInt(years[positions[0]].replace("年", ""));
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // ドラムの大きさを150dpサイズに変更する
        final int height = (int) (150.0f * Util.getDisplayScale(getContext()));
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
