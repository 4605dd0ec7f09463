/*
 * NoticeCallbackResult subtype returned from network fetches, with only an empty constructor and
 * an error constructor.
 */
package lan.notice.model;

public class NoticeResponse<T> extends NoticeCallbackResult<T> {
    public NoticeResponse() {

    }

    public NoticeResponse(NoticeException error) {
        super(error);
    }
}
