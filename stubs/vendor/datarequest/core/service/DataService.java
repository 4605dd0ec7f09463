/*
 * Stub: stands in for the request service of the DataDroid request library
 * (com.foxykeep.datadroid), under the name the code imports, which no registry serves. Written
 * from its callers: each start command carries a Request and a ResultReceiver (sent by
 * RequestManager.execute); the request runs on a worker thread through the operation that
 * getOperationForType gives for its type, and the outcome goes back to the receiver: the result
 * Bundle, or a connection, data or custom error. The service stops itself when the last started
 * request is done.
 */
package vendor.datarequest.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vendor.datarequest.core.exception.ApiException;
import vendor.datarequest.core.exception.InterruptedRequestException;
import vendor.datarequest.core.exception.NoResultException;

public abstract class DataService extends Service {

    /**
     * The work behind one request type.
     */
    public interface RequestOperation {
        Bundle execute(Context context, Request request)
                throws ApiException, NoResultException, InterruptedRequestException;
    }

    private ExecutorService executor;

    /**
     * The operation that runs requests of the given type.
     */
    public abstract RequestOperation getOperationForType(int requestType);

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runRequest(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void runRequest(Intent intent) {
        intent.setExtrasClassLoader(getClassLoader());
        Request request = intent.getParcelableExtra(RequestManager.EXTRA_REQUEST);
        ResultReceiver receiver = intent.getParcelableExtra(RequestManager.EXTRA_RECEIVER);
        if (request == null) {
            return;
        }
        request.e_3.setClassLoader(getClassLoader());
        int resultCode;
        Bundle resultData;
        try {
            resultData = getOperationForType(request.a).execute(this, request);
            resultCode = RequestManager.RESULT_OK;
        } catch (NoResultException e) {
            resultData = new Bundle();
            resultData.putInt(RequestManager.EXTRA_STATUS_CODE, e.statusCode);
            resultCode = RequestManager.RESULT_CONNECTION_ERROR;
        } catch (ApiException e) {
            resultData = null;
            resultCode = RequestManager.RESULT_DATA_ERROR;
        } catch (InterruptedRequestException e) {
            resultData = null;
            resultCode = RequestManager.RESULT_CUSTOM_ERROR;
        } catch (RuntimeException e) {
            resultData = null;
            resultCode = RequestManager.RESULT_DATA_ERROR;
        }
        if (receiver != null) {
            receiver.send(resultCode, resultData);
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
