package app.notice;

import android.app.Activity;

public final class NoticeScheduler {

    public enum PollRequestType {
        SHOW,
        GET,
        POLLING,
    }

    public static boolean started;

    public static Activity activity;

    /**
     * Starts the loop only if it is not already alive, and keeps a live one running; when disabled,
     * only the flag is cleared and the thread stops after its current wait.
     */
    public static void ensureLoopRunning() {
        NoticeLoopThread loopThread = NoticeLoopThread.getInstance();
        if (NoticeConfig.enabled) {
            NoticeLoopThread.running.set(true);
            if (!loopThread.isAlive()) {
                loopThread.updateInterval();
                loopThread.start();
            }
        } else {
            NoticeLoopThread.running.set(false);
        }
    }
}
