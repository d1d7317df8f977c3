/*
 * Keeps each table as a list of ContentValues keyed by the URI path minus any trailing numeric id,
 * so a row URI and its table URI reach the same list. Inserts number rows from the list size and
 * answer with that id appended. Update and delete find a row by comparing _id with the URI's id,
 * and openFile maps a row URI to a file named after table and id in a folder made in onCreate.
 * Selection, sort order and query arguments are ignored.
 */
package com.bradanix.medicinemanager.bridge;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test stand-in for a phone's own providers (the calendar, the gallery): rows per table in memory, files in a
 * temp folder. Register it with Robolectric.setupContentProvider(DeviceProvider.class, authority).
 */
public class DeviceProvider extends ContentProvider {
    public final Map<String, List<ContentValues>> tables = new TreeMap<>();
    private File dir;

    @Override
    public boolean onCreate() {
        try {
            // createTempFile reserves a unique name; deleting that file and making a directory
            // with the same name gives each provider its own empty folder.
            dir = File.createTempFile("provider", "");
            dir.delete();
            dir.mkdirs();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = new ArrayList<>(uri.getPathSegments());
        // A last segment made only of digits is taken as a row id, so a path of events/7 and a
        // path of events both give the table events.
        if (!path.isEmpty() && path.get(path.size() - 1).matches("\\d+")) {
            path.remove(path.size() - 1);
        }
        return String.join("/", path);
    }

    public List<ContentValues> rows(String table) {
        // Creates the list on first use, so an unknown table reads as an empty list that is also
        // kept in tables, never null.
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    private ContentValues row(Uri uri) {
        long id = ContentUris.parseId(uri);
        for (ContentValues row : rows(table(uri))) {
            // Rows added through insert always carry _id; rows put straight into tables need one
            // too for this lookup to work.
            if (row.getAsLong("_id") == id) {
                return row;
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = rows(table(uri));
        ContentValues row = new ContentValues(values);
        // With two rows stored, the new row gets _id 3 and the returned URI ends in /3.
        row.put("_id", rows.size() + 1L);
        rows.add(row);
        // clearQuery drops any query parameters from the given URI before the id is appended.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> rows = rows(table(uri));
        // Without a projection, the columns come from the first row's keys, or are just _id when
        // the table is empty; a later row lacking one of those columns gives null there.
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = row(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // When no row matches, remove(null) finds nothing and the count is 0.
        return rows(table(uri)).remove(row(uri)) ? 1 : 0;
    }

    public File file(Uri uri) {
        // A URI whose path is images/media/3 maps to the file images_media_3 in the temp folder.
        return new File(dir, table(uri).replace('/', '_') + "_" + ContentUris.parseId(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // parseMode turns a mode string such as r or w into ParcelFileDescriptor flags; opening
        // for read fails with FileNotFoundException if nothing has written the file yet.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
