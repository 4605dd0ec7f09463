package app.welsalio.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.List;

import app.tagedit.request.RequestContext;
import manager.DataRequestManager;

/**
 * Base of the screens that send requests through DataRequestManager. It holds the list of the
 * requests still pending; that list is kept across a re-creation of the activity, and on resume
 * each kept request gets the listener createRequestListener gives for it: the request joins it
 * while still running, or it receives the outcome kept for it when the request ended meanwhile.
 */
public abstract class RequestActivity extends AppCompatActivity implements RequestContext {

    private static final String SAVEDSTATE_requests = "SAVEDSTATE_requests";

    /**
     * Requests sent and not yet answered; each listener removes its request when the answer comes.
     */
    public List<Request> requests = new ArrayList<Request>();

    /**
     * Requests taken over from the previous instance, which still need their listener.
     */
    public List<Request> restoredRequests = new ArrayList<Request>();

    public DataRequestManager requestManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared manager, fetched again each time the activity is created.
        this.requestManager = DataRequestManager.getInstance(this);
        if (savedInstanceState != null) {
            // The bundle needs the app's class loader to unparcel Request objects.
            savedInstanceState.setClassLoader(getClassLoader());
            ArrayList<Request> saved = savedInstanceState.getParcelableArrayList(SAVEDSTATE_requests);
            if (saved != null) {
                for (Request request : saved) {
                    // e_3 gets the same class loader before it is read.
                    request.e_3.setClassLoader(getClassLoader());
                    // Each restored request goes into both lists. requests keeps it saved again
                    // and unregistered on destroy; restoredRequests makes onResume handle it once.
                    this.requests.add(request);
                    this.restoredRequests.add(request);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (Request request : this.restoredRequests) {
            RequestManager.RequestListener listener = createRequestListener(request);
            // A request still running is executed again with the listener, so the listener joins
            // it.
            if (listener != null && this.requestManager.isRequestInProgress(request)) {
                this.requestManager.execute(request, listener);
            } else {
                // The request ended while no listener was attached (or nothing here can take it
                // over): its kept outcome, if any, goes to the listener now.
                this.requests.remove(request);
                if (listener != null) {
                    this.requestManager.callListenerWithCachedData(listener, request);
                }
            }
        }
        // Cleared so that a later resume does not attach the listeners again.
        this.restoredRequests.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copied into an ArrayList, the type putParcelableArrayList takes.
        outState.putParcelableArrayList(SAVEDSTATE_requests, new ArrayList<Request>(this.requests));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The listeners of this instance must not be called once it is gone; a request still
        // running keeps its outcome for the next instance.
        for (Request request : this.requests) {
            // The listener to remove is asked for again from createRequestListener, not taken from
            // a stored reference.
            RequestManager.RequestListener listener = createRequestListener(request);
            if (listener != null) {
                this.requestManager.removeRequestListener(listener);
            }
        }
        super.onDestroy();
    }

    /**
     * The listener that handles the outcome of the given request after a re-creation, or null when
     * this screen does not take requests over.
     */
    public RequestManager.RequestListener createRequestListener(Request request) {
        // With null, kept requests are dropped on resume, and none is unregistered on destroy.
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public List<Request> getRequests() {
        return this.requests;
    }

    @Override
    public DataRequestManager getRequestManager() {
        return this.requestManager;
    }
}
