/*
 * Runs a content resolver query off the main thread and returns the cursor paired with an optional
 * converted result. loadInBackground builds the pair, and deliverResult caches it in the cursor
 * and result fields and closes any cursor it replaces. onStartLoading either redelivers that cache
 * or forces a new load. The observer registered on each cursor marks content as changed, so the
 * next start reloads. Stopping, cancelling and resetting each notify the cancel listener before
 * cursors are dropped or closed.
 */
package app.bookmark.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Pair;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

public class QueryLoader<M> extends AsyncTaskLoader<Pair<Cursor, M>> {
    public interface CancelListener {
        void onCancel();
    }

    public interface CursorConverter<Result> {
        Result convert(Cursor cursor);
    }

    /**
     * Last delivered cursor, owned by the loader: it is closed when a different cursor replaces it
     * or on reset.
     */
    public Cursor cursor;
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;
    public final ForceLoadContentObserver observer;
    public M result;
    public CursorConverter<M> converter;
    public CancelListener cancelListener;

    @Override
    public void onStartLoading() {
        // The cached pair is sent back only when both the cursor and the converted result exist,
        // so with no converter nothing cached is redelivered.
        if (!(this.cursor == null || this.result == null)) {
            deliverResult(new Pair<Cursor, M>(this.cursor, this.result));
        }
        // Reloads when the observer saw a change since the last load, or when nothing has been
        // loaded yet.
        if (takeContentChanged() || this.cursor == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel();
        }
        cancelLoad();
    }

    @Override
    public void onCanceled(Pair<Cursor, M> data) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel();
        }
        // A load that finishes after cancellation is discarded here, so its cursor is closed
        // rather than left open.
        if (data != null) {
            Cursor cursor = (Cursor) data.first;
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        if (this.cancelListener != null) {
            this.cancelListener.onCancel();
        }
        cancelLoad();
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = null;
    }

    public QueryLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancelListener cancelListener) {
        super(context);
        this.observer = new ForceLoadContentObserver();
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.cancelListener = cancelListener;
    }

    @Override
    public Pair<Cursor, M> loadInBackground() {
        Cursor query = getContext().getContentResolver().query(this.uri, this.projection, this.selection, this.selectionArgs, this.sortOrder);
        if (query != null) {
            // Reading the count makes the cursor execute its query now, on the background thread,
            // instead of on first use by the caller.
            query.getCount();
            query.registerContentObserver(this.observer);
        }
        CursorConverter cursorConverter = this.converter;
        // A null query result still yields a pair, and a set converter receives that null cursor.
        return new Pair(query, cursorConverter != null ? cursorConverter.convert(query) : null);
    }

    @Override
    public void deliverResult(Pair<Cursor, M> data) {
        if (data != null) {
            Cursor cursor = (Cursor) data.first;
            M m = data.second;
            // After reset no one will receive the data, so the new cursor is closed and dropped.
            if (isReset()) {
                if (cursor != null) {
                    cursor.close();
                    return;
                }
                return;
            }
            Cursor cursor2 = this.cursor;
            this.cursor = cursor;
            this.result = m;
            if (isStarted()) {
                super.deliverResult(data);
            }
            // The old cursor is closed only after the new one is delivered, so the client is never
            // left holding a closed cursor. The identity check keeps a redelivered cursor open.
            if (cursor2 != null && cursor2 != cursor && !cursor2.isClosed()) {
                cursor2.close();
            }
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mUri=");
        writer.println(this.uri);
        writer.print(prefix);
        writer.print("mProjection=");
        writer.println(Arrays.toString(this.projection));
        writer.print(prefix);
        writer.print("mSelection=");
        writer.println(this.selection);
        writer.print(prefix);
        writer.print("mSelectionArgs=");
        writer.println(Arrays.toString(this.selectionArgs));
        writer.print(prefix);
        writer.print("mSortOrder=");
        writer.println(this.sortOrder);
        writer.print(prefix);
        writer.print("mCursor=");
        writer.println(this.cursor);
    }
}
