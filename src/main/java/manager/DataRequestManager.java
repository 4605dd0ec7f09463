/*
 * Holds one lazily created, process-wide DataRequestManager that routes requests to
 * DataRequestService.
 */
package manager;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager;

import jp.quatenex.welsalio.android.viewer.service.data.DataRequestService;

public final class DataRequestManager extends RequestManager {

    public static DataRequestManager instance = null;

    public DataRequestManager(Context context) {
        super(context, DataRequestService.class);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The context passed on the
     * first call is the one kept, and the contexts of later calls are ignored.
     */
    public static synchronized DataRequestManager getInstance(Context context) {
        if (null == instance) {
            instance = new DataRequestManager(context);
        }

        return instance;
    }
}
