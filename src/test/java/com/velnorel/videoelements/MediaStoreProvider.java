/*
 * Answers MediaStore queries from the public files map, which a test fills after
 * setupContentProvider hands it the instance. query builds each row by column name and keeps
 * insertion order. Inserts, updates and deletes change nothing, so the map is the only data
 * source.
 */
package com.velnorel.videoelements;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MediaStore under the host, set up by a test with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * MediaStore.AUTHORITY): one table of media files (id -> file path), queried as a collection or by an item's uri.
 * Names and titles are the file names; every file lasts 5 s.
 */
public final class MediaStoreProvider extends ContentProvider {
    /**
     * Public so tests put id-path pairs in directly; LinkedHashMap returns the rows in put order.
     */
    public final Map<Long, String> files = new LinkedHashMap<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A null projection falls back to the id and path columns only.
        String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // A numeric last segment marks an item uri: a uri ending in /7 yields only id 7, while a
        // collection uri yields every file. The table named in the uri and the selection are not
        // checked.
        boolean oneItem = uri.getLastPathSegment().matches("\\d+");
        for (Map.Entry<Long, String> file : files.entrySet()) {
            if (oneItem && ContentUris.parseId(uri) != file.getKey()) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = file.getKey(); break;
                    case MediaStore.MediaColumns.DATA: row[i] = file.getValue(); break;
                    case MediaStore.MediaColumns.DURATION: row[i] = 5000; break;
                    case MediaStore.MediaColumns.SIZE: row[i] = 1000; break;
                    // Any other column, such as a display name or title, gets the file name; for
                    // example, .../VideoElements/Project 1.mp4 gives Project 1.mp4.
                    default: row[i] = new File(file.getValue()).getName();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    /**
     * Insert stores nothing and returns null.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
