package com.bradanix.medicinemanager.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or captured image URI into a file path that can be decoded from disk.
 */
public class UriUtils {

    /**
     * file:// gives its path; content:// gives the MediaStore file when it is readable, otherwise
     * the content is copied into the cache folder and that copy's path is returned. Null on failure.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = queryDataColumn(context, uri);
        // A path the app cannot read is not returned. The content is copied instead.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        // The copy is named by the current time in milliseconds.
        File copy = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // A null stream returns null. The empty file opened above stays in the cache folder.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Log.e("dyd", "getFileAbsolutePath failed", e);
            return null;
        }
    }

    /**
     * The MediaStore _data path of the first row. Null when there is no row, no such column, or
     * the query throws.
     */
    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception ignored) {
            // Providers without a _data column answer with an error; the stream copy covers them.
        }
        return null;
    }
}
