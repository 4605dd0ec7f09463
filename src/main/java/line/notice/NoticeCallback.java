/*
 * Generic callback that reports success along with a result wrapper of type T.
 */
package line.notice;

import lan.notice.model.NoticeCallbackResult;

public interface NoticeCallback<T> {
	void onResult(boolean succeeded, NoticeCallbackResult<T> result);
}
