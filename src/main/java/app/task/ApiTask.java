/*
 * Base for the background API tasks: each subclass stores any exception it catches in error, and a
 * null result with no error is turned into a TaskException after execution.
 */
package app.task;

import android.os.AsyncTask;

public abstract class ApiTask<Params, Progress, Response> extends AsyncTask<Params, Progress, Response> {
    public Exception error;

    @Override
    public void onPostExecute(Response response) {
        super.onPostExecute(response);

        if (!hasError() && response == null) {
            error = new TaskException();
        }
    }

    public boolean hasError() {
        return error != null;
    }
}
