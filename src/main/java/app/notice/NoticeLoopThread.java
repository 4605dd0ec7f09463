/*
 * Runs a background singleton loop that, while the shared running flag is set, waits intervalMs
 * and then posts a polling NotificationTask to the main thread. When the flag is found cleared the
 * loop ends and drops the singleton, so getInstance builds a new thread, since a finished Thread
 * cannot be started again.
 */
package app.notice;

import android.os.Handler;
import android.os.Looper;

import lan.notice.model.NoticeTypeRegistry;
import app.net.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class NoticeLoopThread extends Thread {

    public static Logger logger = new Logger("LAN-LoopThread");
    /**
     * Stays 0 until updateInterval runs, and wait(0) blocks until notified.
     */
    public static long intervalMs;
    public static NoticeLoopThread instance = null;

    /**
     * Set and cleared by NoticeScheduler; checked once per loop pass.
     */
    public static AtomicBoolean running = new AtomicBoolean();
    /**
     * Posting through the main looper makes each NotificationTask start on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void updateInterval() {
        logger.debug("NotificationCheckLoopThread start!!");
        logger.debug("NotificationCheckLoopThread interval => " + NoticeConfig.intervalMinutes);
        // For example 10 minutes gives 10 * 1000 * 60 = 600000 ms.
        intervalMs = NoticeConfig.intervalMinutes * 1000L * 60;
    }

    public static synchronized NoticeLoopThread getInstance() {
        if (instance == null) {
            instance = new NoticeLoopThread();
        }
        return instance;
    }

    @Override
    public void run() {
        try {
            while (keepRunning()) {
                synchronized (this) {
                    try {
                        // An interrupt is only logged and the loop goes on to post and recheck the
                        // flag.
                        wait(intervalMs);
                    } catch (Exception e) {
                        logger.error("NotificationCheckLoopThread", e);
                    }
                }

                // interval마다 메인 스레드에서 polling 요청
                synchronized (this) {
                    // Posted even if the flag was cleared during the wait; the flag is only
                    // checked on the next pass.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            NoticeScheduler.PollRequestType requestType = NoticeScheduler.PollRequestType.POLLING;
                            NoticeTypeRegistry noticeTypeRegistry = new NoticeTypeRegistry();
                            new NotificationTask(requestType, true, noticeTypeRegistry, null).executeParallel();
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        } finally {
            logger.debug("NotificationCheckLoopThread finish!!");
            // Repeated in finally so an exception out of the loop also frees the singleton.
            synchronized (NoticeLoopThread.class) {
                if (instance == this) {
                    instance = null;
                }
            }
        }
    }

    private boolean keepRunning() {
        // Takes the same class lock as getInstance, so clearing instance and creating a
        // replacement cannot interleave.
        synchronized (NoticeLoopThread.class) {
            if (running.get()) {
                return true;
            }
            if (instance == this) {
                instance = null;
            }
            return false;
        }
    }
}
