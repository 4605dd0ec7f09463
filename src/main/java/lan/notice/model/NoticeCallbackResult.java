/*
 * Holds either a result value or a NoticeException. The one-argument constructors set one field
 * and null the other, while the empty constructor leaves both null. hasData checks only data, so a
 * result built with null data counts as having none.
 */
package lan.notice.model;

public class NoticeCallbackResult<T> {
    public T data;
    public NoticeException error;

    public NoticeCallbackResult() {

    }

    public NoticeCallbackResult(T data) {
        this.data = data;
        this.error = null;
    }

    public NoticeCallbackResult(NoticeException error) {
        this.error = error;
        this.data = null;
    }

    public boolean hasData() {
        return data != null;
    }

    @Override
    public String toString() {
        return "NoticeCallbackResult {\n"
                +  "data:" + data + '\n'
                +  "error:" + error + '\n'
                + "}";
    }
}
