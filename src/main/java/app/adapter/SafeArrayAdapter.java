/*
 * ArrayAdapter with no layout resource whose two addAll overloads pass straight to ArrayAdapter's
 * own, with the NewApi lint check suppressed, so callers need an API level that has them.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Collection;

public class SafeArrayAdapter<T> extends ArrayAdapter<T> {

    public SafeArrayAdapter(Context context) {
        super(context, 0);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    public void addAll(Collection<? extends T> collection) {
        super.addAll(collection);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    public void addAll(T... items) {
        super.addAll(items);
    }
}
