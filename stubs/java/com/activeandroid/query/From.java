// Small working replacement for ActiveAndroid (the library is not served here): the FROM part of
// a Select or a Delete, with one WHERE clause whose values are bound as parameters, and an
// ORDER BY for a Select. A Delete notifies the table's content Uri afterwards.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.content.ContentProvider;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] arguments;
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            arguments[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * The rows of a Select, as models (never null); a Delete removes its rows and returns null.
     */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.get(type);
        SQLiteDatabase db = info.getDatabase();
        if (delete) {
            db.delete(info.getName(), where, arguments);
            if (ActiveAndroid.getContext() != null) {
                ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(type, null), null);
            }
            return null;
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(info.getName(), null, where, arguments, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(info.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The first row of a Select, or null.
     */
    public <T extends Model> T executeSingle() {
        TableInfo info = TableInfo.get(type);
        Cursor cursor = info.getDatabase().query(info.getName(), null, where, arguments, null, null, orderBy, "1");
        try {
            return cursor.moveToFirst() ? info.<T>load(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public int count() {
        TableInfo info = TableInfo.get(type);
        Cursor cursor = info.getDatabase().query(info.getName(), new String[]{"COUNT(*)"}, where, arguments, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
