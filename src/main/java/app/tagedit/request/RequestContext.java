/*
 * Gives the handlers what they need from their host: a context, a fragment manager for the
 * progress dialog, the shared list of pending requests and the request manager that runs them.
 */
package app.tagedit.request;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

import manager.DataRequestManager;

public interface RequestContext {

    Context getContext();

    FragmentManager getSupportFragmentManager();

    List<Request> getRequests();

    DataRequestManager getRequestManager();

}
