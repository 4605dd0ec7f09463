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
     * Starts the loop only if it is not already alive; when disabled, only the flag is cleared and
     * the thread stops after its current wait.
     */
    public static void ensureLoopRunning() {
        NoticeLoopThread loopThread = NoticeLoopThread.getInstance();
        if (NoticeConfig.enabled) {
            if (!loopThread.isAlive()) {
                NoticeLoopThread.running.set(true);
                loopThread.updateInterval();
                loopThread.start();
            }
        } else {
            NoticeLoopThread.running.set(false);
        }
    }
}
