/*
 * Stores images for widget rows as PNG files in app-private storage and serves them back through a
 * ContentProvider. saveWidgetImage writes one file per widget id and row. deleteWidgetImages
 * removes every file of one widget. openFile rebuilds the same file name from a URI whose first
 * two path segments are the widget id and row, and returns a read-only descriptor. The query,
 * insert, delete, update and getType methods do nothing and return null or 0.
 */
package jp.quatenex.welsalio.android.provider.appwidget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AppWidgetImageProvider extends ContentProvider {

    public static final String TAG = AppWidgetImageProvider.class.getSimpleName();

    /**
     * File names follow appwidget_welsalio_<widgetId>_<row>.png, e.g. widget 12, row 3 gives
     * appwidget_welsalio_12_3.png; openFile builds the same name to read it back.
     */
    public static void saveWidgetImage(Bitmap bitmap, int appWidgetId, int rowIndex, Context context) {
        String strFileName = String.format("appwidget_welsalio_%d_%d.png", appWidgetId, rowIndex);
        try {
            // Mode 0 is Context.MODE_PRIVATE, so an existing file with the same name is
            // overwritten. PNG is lossless, so the quality value 100 does not change the output.
            FileOutputStream fos = context.openFileOutput(strFileName, 0);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // a failed write leaves the widget without this image
        }
    }

    public static void deleteWidgetImages(int appWidgetId, Context context) {
        // Files are listed from the app's files dir, where saveWidgetImage writes them.
        File filesDir = context.getFilesDir();
        File[] files = filesDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only the given widget's images are removed; other widgets keep theirs.
                return pathname.getName().startsWith("appwidget_welsalio_" + appWidgetId + "_");
            }
        });

        // listFiles returns null when the directory cannot be listed, so nothing is deleted then.
        if (files == null) {
            return;
        }

        for (File file : files) {
            // deleteFile takes a bare name relative to the files dir, which is the directory that
            // was listed.
            context.deleteFile(file.getName());
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Expects at least two segments, for example .../12/3 for widget 12, row 3.
        List<String> paths = uri.getPathSegments();
        if (paths == null) {
            return null;
        }
        int appWidgetId;
        int index;
        try {
            appWidgetId = Integer.parseInt(paths.get(0));
            index = Integer.parseInt(paths.get(1));
        } catch (NumberFormatException e) {
            return null;
        }

        String strFileName = String.format("appwidget_welsalio_%d_%d.png", appWidgetId, index);
        File file = new File(getContext().getFilesDir(), strFileName);

        ParcelFileDescriptor parcel = null;
        // The mode argument is ignored and the file is always opened read-only. A missing file
        // throws FileNotFoundException to the caller.
        parcel = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return parcel;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
