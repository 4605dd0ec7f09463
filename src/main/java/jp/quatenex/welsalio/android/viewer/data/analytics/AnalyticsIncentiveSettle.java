/*
 * Holds one settled-incentive statement as strings: plain and payment amounts, point count,
 * per-point amount, raw and formatted target year-month, the statement title and the amount
 * actually transferred. AnalyticsIncentiveListAdapter turns its formatted year-month, point,
 * per-point amount and payment amount into one list row.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;

public class AnalyticsIncentiveSettle implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public String plainStmtAmount;
	
	public String paymentStmtAmount;

	public String point;
	
	public String plainStmtAmountPoint;
	
	public String targetYearmonth;
	
	public String formatedTargetYearmonth;
	
	// 精算書タイトル
	public String stmtDesc;
	
	// 実際に振り込まれた金額
	public String paymentStmtTransferred;

	public String getPlainStmtAmount() {
		return plainStmtAmount;
	}
	
	public String getPaymentStmtAmount() {
		return paymentStmtAmount;
	}
	
	public String getPoint() {
		return point;
	}
	
	public String getPlainStmtAmountPoint() {
		return plainStmtAmountPoint;
	}
	
	public String getTargetYearmonth() {
		return targetYearmonth;
	}
	
	public String getFormatedTargetYearmonth() {
		return formatedTargetYearmonth;
	}
	
	public String getStmtDesc() {
		return stmtDesc;
	}

	public String getPaymentStmtTransferred() {
		return paymentStmtTransferred;
	}
}
