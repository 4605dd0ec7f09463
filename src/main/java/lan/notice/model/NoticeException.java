/*
 * Checked exception for notice failures, created with an ErrorCode category and optionally a cause
 * or message text; the message constructor passes its text to Exception.
 */
package lan.notice.model;

/**
 * 通知エラー
 *
 */
public class NoticeException extends Exception {
    /**
     * 序列化ID
     */
    public static final long serialVersionUID = -7067223385177840980L;

    public NoticeException(ErrorCode errorCode, Throwable cause) {
    }

    public NoticeException(ErrorCode errorCode) {
    }

    public NoticeException(ErrorCode errorCode, String message) {
        super(message);
    }

    /**
     * エラー種別
     *
     */
    public enum ErrorCode {
        /**
         * NotificationStatTask uses this when LineNoticeConfig.requireContext throws.
         */
        ILLEGAL_PARAMETER,
        /**
         * 网络错误
         */
        NETWORK_ERROR,
        /**
         * サーバーエラー
         */
        SERVER_ERROR,
        /**
         * 不明エラー
         */
        UNKNOWN_ERROR,
        /**
         * データがない
         */
        NO_DATA
    }
}
