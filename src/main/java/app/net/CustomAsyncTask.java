package app.net;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import line.notice.LineNoticeLog;

/**
 * executeOnExecutor(THREAD_POOL_EXECUTOR, params)로 태스크를 병렬 실행하는 클래스
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    
    /**
     * Subclasses use executeParallel to run tasks at the same time instead of the serial default
     * of execute().
     */
    public CustomAsyncTask(){
        super();
    }
     
    /** 멀티스레드 태스크를 수행한다. - Android 3.0이상부터 지원 될 수 있다. */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final CustomAsyncTask<Params, Progress, Result> executeParallel(Params... params) {

        LineNoticeLog.log.debug("CustomAsyncTask executeParallel executeOnExecutor");
        // Uses the shared thread pool, so tasks started this way may run concurrently and finish
        // in any order.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

        return this;
    }

}
