/*
 * Looks up visit history for the first string parameter off the main thread and returns null when
 * params is null. Unlike the ApiTask subclasses, it records no error.
 */
package app.task.history;

import android.os.AsyncTask;

import jp.quatenex.welsalio.android.viewer.repository.history.VisitHistoryRepository;

public class VisitHistoryTask extends AsyncTask<String, Void, Object> {

    @Override
    public Object doInBackground(String... params) {
        Object history = null;

        if (params != null) {
            history = VisitHistoryRepository.get(params[0]);
        }

        return history;
    }
}
