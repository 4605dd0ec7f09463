/*
 * Base for notice tasks that run a cache-then-network lookup in the background and deliver the
 * outcome in the post-execute step. doInBackground returns an error result when no context is
 * available. Otherwise it returns the subclass's loadFromCache result if that is non-null, or else
 * wraps fetchFromNetwork's data or error. onPostExecute then calls handleResult before notifying
 * the callback, passing hasData as the success flag.
 */
package app.notice.task;

import line.notice.NoticeCallback;
import line.notice.LineNoticeConfig;
import lan.notice.model.NoticeCallbackResult;
import lan.notice.model.NoticeException;
import lan.notice.model.NoticeException.ErrorCode;
import lan.notice.model.NoticeResponse;
import app.net.CustomAsyncTask;
import app.net.Logger;

public abstract class NoticeAsyncTask<T> extends CustomAsyncTask<Void, Void, NoticeCallbackResult<T>> {

    public static Logger log = new Logger("NoticeAsyncTask");

    public NoticeCallback<T> callback;

    public NoticeAsyncTask(NoticeCallback<T> callback) {
        this.callback = callback;
    }

    public abstract NoticeCallbackResult<T> loadFromCache();

    public abstract NoticeResponse<T> fetchFromNetwork();

    public abstract void handleResult(NoticeCallbackResult<T> result);

    @Override
    public NoticeCallbackResult<T> doInBackground(Void... params) {
        try {
            LineNoticeConfig.requireContext();
        } catch (Exception e) {
            log.warn("NoticeAsyncTask context is null");
            NoticeException exception = new NoticeException(ErrorCode.ILLEGAL_PARAMETER, "context is null");
            return new NoticeCallbackResult<T>(exception);
        }

        // Subclasses signal a cache miss by returning null; any non-null result, including an
        // error, skips the network.
        NoticeCallbackResult<T> result = loadFromCache();
        if (result != null) {
            return result;
        }

        NoticeResponse<T> response = fetchFromNetwork();
        // A null response becomes UNKNOWN_ERROR, so doInBackground never returns null.
        if (response == null) {
            NoticeException exception = new NoticeException(ErrorCode.UNKNOWN_ERROR, "api result null");
            result = new NoticeCallbackResult<T>(exception);
        } else if (response.hasData()) {
            result = new NoticeCallbackResult<T>(response.data);
        } else {
            result = new NoticeCallbackResult<T>(response.error);
        }

        return result;
    }

    @Override
    public void onPostExecute(NoticeCallbackResult<T> result) {
        super.onPostExecute(result);

        log.debug("Notice result : " + result.toString());

        // handleResult runs first, so subclass side effects such as saving to cache finish before
        // the callback sees the result.
        handleResult(result);

        NoticeCallback<T> callback = this.callback;
        // A null callback is allowed; the result is then only logged and passed to handleResult.
        if (callback != null) {
            callback.onResult(result.hasData(), result);
        }
    }
}
