package notice.ui;

/**
 * Marker interface without methods; each implementation defines its own creation method.
 */
public interface NoticeDialogBuilder {
}
