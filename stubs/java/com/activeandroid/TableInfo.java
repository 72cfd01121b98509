// Small working replacement for ActiveAndroid (the library is not served here): what a model's
// @Table and @Column annotations say (table name, id column, field per column), the table made
// from them with CREATE TABLE IF NOT EXISTS on first use, and the copying between a model's
// fields and a row. Field types: String (TEXT); int, long, boolean and their boxes (INTEGER).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<? extends Model>, TableInfo> BY_TYPE = new HashMap<>();
    private static final Map<String, TableInfo> BY_NAME = new HashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final String idName;
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private SQLiteDatabase createdIn;

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        this.type = type;
        this.name = table.name();
        this.idName = table.id();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
    }

    public static synchronized TableInfo get(Class<? extends Model> type) {
        TableInfo info = BY_TYPE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            BY_TYPE.put(type, info);
            BY_NAME.put(info.name.toLowerCase(Locale.US), info);
        }
        return info;
    }

    /**
     * The table whose content Uri path segment is this (the lower-cased table name), among the
     * models used so far; null if none.
     */
    public static synchronized TableInfo find(String uriSegment) {
        return uriSegment == null ? null : BY_NAME.get(uriSegment.toLowerCase(Locale.US));
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIdName() {
        return idName;
    }

    /**
     * The app's database, with this table created if it was not there yet (checked once per
     * opened database).
     */
    public synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (db == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        // Each table is created here on its first use, whereas the library creates all model
        // tables when the database is first opened.
        if (createdIn != db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                sql.append(", ").append(column.getKey()).append(' ').append(sqlType(column.getValue().getType()));
            }
            db.execSQL(sql.append(')').toString());
            createdIn = db;
        }
        return db;
    }

    /**
     * A model of this table filled from the cursor's current row.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = (T) constructor.newInstance();
            model.loadFromCursor(this, cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName() + " from a row", e);
        }
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(model);
                if (value == null) {
                    values.putNull(column.getKey());
                } else if (value instanceof String) {
                    values.put(column.getKey(), (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column.getKey(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(column.getKey(), ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    void readFields(Model model, Cursor cursor) {
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index == -1) {
                    continue;
                }
                Field field = column.getValue();
                Class<?> fieldType = field.getType();
                if (cursor.isNull(index)) {
                    if (!fieldType.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (fieldType == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (fieldType == long.class || fieldType == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sqlType(Class<?> fieldType) {
        if (fieldType == String.class) {
            return "TEXT";
        }
        if (fieldType == int.class || fieldType == Integer.class || fieldType == long.class || fieldType == Long.class
                || fieldType == boolean.class || fieldType == Boolean.class) {
            return "INTEGER";
        }
        // Only String, int, long, boolean and their boxes map here; the library also stores float,
        // double, Date, byte[] and model references.
        throw new IllegalArgumentException("No column type for " + fieldType.getName());
    }
}
