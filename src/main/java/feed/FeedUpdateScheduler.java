/*
 * Polls the server for feed counts about once a minute while started, and reports each result to a
 * listener. Every tick either skips because a task is still running or starts a new FeedUpdateTask
 * on the thread pool. The task reschedules the next tick itself when it finishes. All fields are
 * shared between start/stop, the runnable and the task callbacks, and are used on the handler's
 * main-looper thread. lastStartTime acts as a generation marker that lets a finished task tell
 * whether it still belongs to the current run.
 */
package feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.quatenex.welsalio.android.viewer.App;

public class FeedUpdateScheduler {

    /**
     * Receives the counts of a finished update and the notify flag that was requested for it.
     */
    public interface UpdateListener {
        void onUpdated(long updatedCount, long totalCount, boolean notify);
    }

    public Context context;
    public FeedUpdateTask task;
    public UpdateListener listener;
    public Handler handler;
    public boolean started;
    public long startId = 1L;
    public long lastStartTime;
    /**
     * Loaded from preferences at construction and reloaded on every start, then sent as the second
     * request parameter.
     */
    public long lastFeedTimestamp;
    /**
     * Set to true from outside to ask the next update to notify; it is consumed and reset by the
     * following tick.
     */
    public boolean pendingRefresh;

    public FeedUpdateScheduler(Context context) {
        this.context = context;
        this.handler = new Handler(this.context.getMainLooper());
        this.lastFeedTimestamp = App.getPreferenceRepository().getFeedStartTimestamp();
    }

    /**
     * Any running schedule is stopped first, so a second start restarts polling with a fresh
     * lastStartTime instead of stacking a second chain of ticks.
     */
    public void start() {
        stop();

        if (started) {
            return;
        }

        this.lastFeedTimestamp = App.getPreferenceRepository().getFeedStartTimestamp();
        started = true;
        // The new start time is the marker that tasks compare against when they finish.
        lastStartTime = System.currentTimeMillis();
        handler.post(pollTask);
    }

    /**
     * Setting lastStartTime to 0 makes any task still in flight see a mismatch and drop its
     * result. Without the reset, that task could reschedule a poll after the stop.
     */
    public void stop() {
        if (started) {
            started = false;
            lastStartTime = 0;
            handler.removeCallbacks(pollTask);
        }
    }

    public Runnable pollTask = new Runnable() {
        @Override
        @SuppressLint({"NewApi"})
        public void run() {
            // Skips this tick when a task is still running and tries again at the next interval.
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                // 実行中なら何もしない
                handler.postDelayed(pollTask, 1000 * 60);
                return;
            }

            // Each tick gets its own task instance because an AsyncTask can only be executed once.
            task = new FeedUpdateTask(context) {
                public long startedAt;

                @Override
                public void onPreExecute() {
                    // onPreExecute runs synchronously on this thread, so it records the generation
                    // that was current when the task was launched.
                    startedAt = lastStartTime;
                    super.onPreExecute();
                }

                @Override
                public void onPostExecute(UpdateResult result) {
                    super.onPostExecute(result);

                    // The task drops its result and schedules nothing when polling was stopped or
                    // restarted while it ran. Example: it starts at generation 5000, stop() sets
                    // lastStartTime to 0, and since 5000 differs from 0 the chain ends.
                    if (!started || startedAt != lastStartTime) {
                        return;
                    }

                    // A null result means the background call failed. The listener is skipped, but
                    // polling still continues.
                    if (result != null) {
                        long updatedCount = result.updatedCount;
                        long totalCount = result.totalCount;
                        boolean notify = result.notify;

                        if (listener != null) {
                            listener.onUpdated(updatedCount, totalCount, notify);
                        }
                    }

                    // 次の実行をスケジューリング
                    handler.postDelayed(pollTask, 1000 * 60);
                }
            };

            // startId goes into the params' updatedCount slot and lastFeedTimestamp into the
            // totalCount slot. These two values are forwarded unchanged to the feed-count API
            // call.
            FeedUpdateTask.UpdateParams params = new FeedUpdateTask.UpdateParams(startId, lastFeedTimestamp,
                                                                                 pendingRefresh);
            // The refresh request is consumed here, so only this one tick carries notify=true.
            pendingRefresh = false;

            // The thread pool executor lets this task run in parallel with other AsyncTasks rather
            // than queueing on the serial default.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    };

}
