/*
 * Stub: stands in for the request manager of the DataDroid request library
 * (com.foxykeep.datadroid.requestmanager.RequestManager), which no registry serves. Written from
 * its callers: execute starts the given request service with the Request and a ResultReceiver,
 * and the outcome the service sends back is delivered to the request's listeners on the main
 * thread. A request equal to one still in progress is not started again; its listener just
 * joins the one in progress. A listener can be taken off (its activity is going away); the
 * outcome of a request that ends with no listener left is kept when the request asks for it
 * (Request.b_4) and handed to the next listener that asks for it.
 */
package com.foxykeep.datadroid.requestmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestManager {

    /**
     * Outcome of a request: it finished with a result, or failed with a connection error (with
     * its status code), a data error or a custom error.
     */
    public interface RequestListener extends EventListener {

        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    /** Intent extra holding the Request sent to the service. */
    public static final String EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
    /** Intent extra holding the ResultReceiver the service answers to. */
    public static final String EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";
    /** Result Bundle key of the status code of a connection error. */
    public static final String EXTRA_STATUS_CODE = "com.foxykeep.datadroid.extra.statusCode";

    public static final int RESULT_OK = 0;
    public static final int RESULT_CONNECTION_ERROR = -1;
    public static final int RESULT_DATA_ERROR = -2;
    public static final int RESULT_CUSTOM_ERROR = -3;

    private final Context context;
    private final Class<? extends Service> requestService;
    private final Map<Request, RequestReceiver> inProgress = new HashMap<Request, RequestReceiver>();
    private final Map<Request, Bundle> cachedResults = new HashMap<Request, Bundle>();
    private final Map<Request, Integer> cachedResultCodes = new HashMap<Request, Integer>();

    public RequestManager(Context context, Class<? extends Service> requestService) {
        this.context = context.getApplicationContext();
        this.requestService = requestService;
    }

    /**
     * Sends the request to the service, or joins the equal request already in progress.
     */
    public final void execute(Request request, RequestListener listener) {
        RequestReceiver receiver = inProgress.get(request);
        if (receiver == null) {
            receiver = new RequestReceiver(request);
            inProgress.put(request, receiver);
            Intent intent = new Intent(context, requestService);
            intent.putExtra(EXTRA_REQUEST, request);
            intent.putExtra(EXTRA_RECEIVER, receiver);
            context.startService(intent);
        }
        if (listener != null && !receiver.listeners.contains(listener)) {
            receiver.listeners.add(listener);
        }
    }

    /**
     * Whether the request (or an equal one) is still running.
     */
    public final boolean isRequestInProgress(Request request) {
        return inProgress.containsKey(request);
    }

    /**
     * Takes the listener off every request in progress; it gets no further outcome.
     */
    public final void removeRequestListener(RequestListener listener) {
        for (RequestReceiver receiver : inProgress.values()) {
            receiver.listeners.remove(listener);
        }
    }

    /**
     * Hands the kept outcome of a request that ended with no listener to this listener, once.
     * Does nothing when no outcome is kept for the request.
     */
    public final void callListenerWithCachedData(RequestListener listener, Request request) {
        Integer resultCode = cachedResultCodes.remove(request);
        Bundle resultData = cachedResults.remove(request);
        if (resultCode != null && listener != null) {
            dispatch(listener, request, resultCode, resultData);
        }
    }

    private static void dispatch(RequestListener listener, Request request, int resultCode, Bundle resultData) {
        switch (resultCode) {
        case RESULT_OK:
            listener.onRequestFinished(request, resultData);
            break;
        case RESULT_CONNECTION_ERROR:
            listener.onRequestConnectionError(request,
                    resultData == null ? -1 : resultData.getInt(EXTRA_STATUS_CODE, -1));
            break;
        case RESULT_CUSTOM_ERROR:
            listener.onRequestCustomError(request, resultData);
            break;
        default:
            listener.onRequestDataError(request);
            break;
        }
    }

    /**
     * Receives the service's answer for one request and passes it to the listeners on the main
     * thread.
     */
    private final class RequestReceiver extends ResultReceiver {
        final Request request;
        final List<RequestListener> listeners = new ArrayList<RequestListener>();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        RequestReceiver(Request request) {
            super(null);
            this.request = request;
        }

        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(resultCode, resultData);
                }
            });
        }

        void deliver(int resultCode, Bundle resultData) {
            inProgress.remove(request);
            if (listeners.isEmpty() && request.b_4) {
                cachedResultCodes.put(request, resultCode);
                cachedResults.put(request, resultData);
                return;
            }
            for (RequestListener listener : new ArrayList<RequestListener>(listeners)) {
                dispatch(listener, request, resultCode, resultData);
            }
        }
    }
}
