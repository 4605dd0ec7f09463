/*
 * Holds one expected-incentive record as strings: amount, point count, rate, raw and formatted
 * summary date, and the user's nickname, plus a special flag. AnalyticsIncentiveListAdapter turns
 * its formatted date, point, rate and amount into one list row.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;

public class AnalyticsIncentiveExpect implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public boolean special;
	
	public String plainExpAmount;		//見込み金額
	
	public String point;				//独自PV数
	
	public String plainExpAmountPerPoint;//レート
	
	public String summaryDt;		//集計日
	
	public String formattedSummaryDt;	//フォーマット済み集計日
	
	public String userNick;			//ユーザニック
	
	public String getPlainExpAmount() {
		return plainExpAmount;
	}
	
	public String getPoint() {
		return point;
	}
	
	public String getPlainExpAmountPerPoint() {
		return plainExpAmountPerPoint;
	}
	
	public String getSummaryDt() {
		return summaryDt;
	}
	
	public String getFormattedSummaryDt() {
		return formattedSummaryDt;
	}
	
	public boolean isSpecial() {
		return special;
	}
	
	public String getUserNick() {
		return userNick;
	}
}
