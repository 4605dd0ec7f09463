package ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Collection;

/**
 * 说明：
 *
 * <p>ArrayAdapater封装
 * addAll methods need API level 11, so the Lint warning is suppressed
 */
public class ArrayListAdapter<T> extends ArrayAdapter<T> {
    public ArrayListAdapter(Context context) {
        super(context, 0);
    }

    /**
     * These overrides only forward to ArrayAdapter and carry the NewApi suppression, since addAll
     * needs API level 11.
     */
    @Override
    @SuppressLint("NewApi")
    public void addAll(Collection<? extends T> items) {
        super.addAll(items);
    }

    @Override
    @SuppressLint("NewApi")
    public void addAll(T... items) {
        super.addAll(items);
    }

}
