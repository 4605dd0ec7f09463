/*
 * Runs a single AcRepository.getAc call off the main thread. It takes exactly one request and
 * returns the response; any exception is stored in the inherited error field and the result is
 * null.
 */
package app.task.ac;

import app.task.ApiTask;

import jp.quatenex.welsalio.android.viewer.repository.ac.AcRepository;
import jp.quatenex.welsalio.android.viewer.repository.ac.GetAcRequest;
import jp.quatenex.welsalio.android.viewer.repository.ac.GetAcResponse;

public class AcFetchTask extends ApiTask<GetAcRequest, Void, GetAcResponse> {

    public static final String TAG = AcFetchTask.class.getSimpleName();

    @Override
    public GetAcResponse doInBackground(GetAcRequest... request) {
        GetAcResponse response = null;

        try {
            // Zero or several requests are rejected, and the catch below records the rejection as
            // the error.
            if (request == null || request.length != 1) {
                throw new IllegalArgumentException();
            }

            response = AcRepository.getAc(request[0]);
        } catch (Exception e) {
            error = e;
        }

        return response;
    }
}
