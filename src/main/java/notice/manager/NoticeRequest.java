/*
 * Adds the notice API's default parameters from stored preferences: the local revision, an
 * optional timestamp and new-mark term for the category, and one combined value listing each extra
 * category with its stored timestamp.
 */
package notice.manager;

import app.board.model.BoardInfo;
import app.net.NameValueList;
import app.notice.net.NoticeApiClient;
import line.notice.LineNoticeConfig;
import util.StringUtils;

import java.util.ArrayList;

public class NoticeRequest<T> extends NoticeApiClient<T> {

	public String category;
	public ArrayList<String> categories;

	@Override
	public void addDefaultParams(NameValueList params) {
		if (LineNoticeConfig.debugMode) {
			params.addPair("isNewly", "true");
		}
		LineNoticeConfig.getExtraHeaders();

		params.addPair("notificationLocalRv", "" + NoticeManager.getLastRevision());

		long timestamp = StringUtils.getLongPref("board_request_timestamp_" + category, 0L);
		// A stored 0 means no timestamp, and the parameter is left out.
		if (timestamp != 0) {
			params.addPair("noticeTimestamp", "" + timestamp);
		}

		BoardInfo boardNewCount = StringUtils.getEntry(category);
		if (boardNewCount.newMarkTerm > 0) {
			params.addPair("noticeNewTerm", "" + boardNewCount.newMarkTerm);
		}

		if (categories != null && categories.size() > 0) {
			StringBuilder sb = new StringBuilder();
			int size = categories.size();
			boolean hasCategory = false;
			// Each non-empty name is followed by "_" and its timestamp when one is stored (the -1
			// default means none), then by "|". Example: "a" with 100 and "b" with none give
			// "a_100|b|".
			for (int i = 0; i < size; i++) {
				String categoryItem = categories.get(i);
                if (!StringUtils.isNullOrEmpty(categoryItem)) {
					sb.append(categoryItem);
					long timestampLg = StringUtils.getLongPref("lg_board_request_timestamp_" + categoryItem, -1L);
					if (timestampLg >= 0) {
						sb.append("_").append(timestampLg);
					}
					sb.append("|");
					hasCategory = true;
				}
			}
			if (hasCategory) {
				params.addPair("lgNoticeCategoryAndTimestamp", sb.toString());
				boolean cacheEnabled = LineNoticeConfig.cacheEnabled;
				if (cacheEnabled) {
					logger.debug("setLgCategoryParameters " + sb.toString());
				}
			}
		} else {
			logger.debug("lgCategorys not exits");
		}
	}
}
