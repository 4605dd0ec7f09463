package app.notice;

import notice.ui.NoticeView;

/**
 * Listener of an HTML notice view. The close button and the touch listener reach the controller
 * that shows the notice through outer; eventData is sent with the touch event.
 */
public abstract class PopupListener implements NoticeView.NoticeViewListener {

    /**
     * Public so that subclass callbacks can reach the controller.
     */
    public final NoticeController outer;

    /**
     * Set on the first touch, so the touch event is sent only once per notice view.
     */
    public boolean touchHandled = false;

    /**
     * Fixed per listener, so every view using it sends the same data.
     */
    public final String eventData;

    public PopupListener(NoticeController outer, String eventData) {
        this.outer = outer;
        this.eventData = eventData;
    }
}
