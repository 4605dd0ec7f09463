/*
 * Plain holder for an error code, message and timestamp, with a toString that prints all three;
 * unset strings print as null and an unset timestamp as 0.
 */
package lan.notice.model;

public class NoticeErrorDto {
    public String errorCode;
    public String errorMessage;
    public long timestamp;

    @Override
    public String toString() {
        return new StringBuilder()
                .append("NoticeErrorDto [errorCode=").append(errorCode)
            .append(", errorMessage=").append(errorMessage)
            .append(", timestamp=").append(timestamp).append("]")
            .toString();
    }
}
