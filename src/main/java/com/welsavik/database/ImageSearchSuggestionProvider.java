/*
 * Answers search-suggestion queries. query takes the app's SliceDB, asks its SearchQueryDao for
 * names matching the selection text, and returns them in a four-column MatrixCursor, one row per
 * name, each with a history icon. getType and query accept only URIs that the static uriMatcher
 * maps to code 1 and throw for any other, so uriMatcher must be set before either runs. Insert,
 * update and delete change nothing and report nothing changed.
 */
package com.welsavik.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.welsavik.R;
import com.welsavik.SliceApplication;

import java.util.List;

public class ImageSearchSuggestionProvider extends ContentProvider {

    public MatrixCursor suggestionCursor;
    public static String authority;
    public static UriMatcher uriMatcher;

    public static final String[] suggestionColumns = { BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2
    };

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        if (uriMatcher.match(uri) == 1) {
            return SearchManager.SUGGEST_MIME_TYPE;
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        suggestionCursor = new MatrixCursor(suggestionColumns);
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SliceDB db = ((SliceApplication)getContext().getApplicationContext()).appComponent.getDatabase();
        int uriType = uriMatcher.match(uri);
        if (uriType != 1)
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        MatrixCursor cursor = new MatrixCursor(suggestionColumns);
        // selection is passed in as the search text, not as a SQL clause. projection,
        // selectionArgs and sortOrder are not used.
        List<String> list = db.searchQueryDao.searchNames(selection, 2);

        if (!list.isEmpty()) {
            String[] arrayOfString = list.toArray(new String[list.size()]);
            for (String str : arrayOfString) {
                // Every row gets _ID 0 and no second text line.
                Object[] row = { Integer.valueOf(0), str, Integer.valueOf(R.drawable.ic_history), null };
                cursor.addRow(row);
            }
        }
        // Only the latest result is kept here; onCreate starts it as an empty cursor.
        suggestionCursor = cursor;
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
