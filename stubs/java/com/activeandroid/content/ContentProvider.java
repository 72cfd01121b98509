// Small working replacement for ActiveAndroid (the library is not served here): the content
// provider over the app's tables, declared in the manifest with the package name as authority.
// createUri gives content://<authority>/<table, lower case>[/<id>]; query reads that table (or
// that row) with the caller's projection, selection, arguments and order, and watches the Uri,
// so a CursorLoader reloads when a model of the table is saved or deleted. The app only reads
// through it; insert, update and delete go through the models.
package com.activeandroid.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;
import java.util.Locale;

public class ContentProvider extends android.content.ContentProvider {

    public static Uri createUri(Class<? extends Model> type, Long id) {
        StringBuilder uri = new StringBuilder("content://").append(ActiveAndroid.getAuthority()).append('/')
                .append(TableInfo.get(type).getName().toLowerCase(Locale.US));
        if (id != null) {
            uri.append('/').append(id);
        }
        return Uri.parse(uri.toString());
    }

    @Override
    public boolean onCreate() {
        ActiveAndroid.setAuthority(getContext().getPackageName());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TableInfo info = tableOf(uri);
        if (ActiveAndroid.getDatabase() == null) {
            ActiveAndroid.initialize(getContext());
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            String idSelection = info.getIdName() + " = ?";
            selection = selection == null ? idSelection : idSelection + " AND (" + selection + ")";
            String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
            args[0] = segments.get(1);
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        Cursor cursor = info.getDatabase().query(info.getName(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        TableInfo info = tableOf(uri);
        String kind = uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item" : "vnd.android.cursor.dir";
        return kind + "/vnd." + uri.getAuthority() + "." + info.getName().toLowerCase(Locale.US);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The library's provider performs insert, update and delete; here all three always throw.
        throw new UnsupportedOperationException("Rows are written through the models: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows are written through the models: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows are written through the models: " + uri);
    }

    private static TableInfo tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        TableInfo info = segments.isEmpty() ? null : TableInfo.find(segments.get(0));
        if (info == null) {
            throw new IllegalArgumentException("No table for " + uri);
        }
        return info;
    }
}
