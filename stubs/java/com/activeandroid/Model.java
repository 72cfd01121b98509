// Small working replacement for ActiveAndroid (the library is not served here): the base of the
// app's stored classes. A model is a row of the table its @Table names, with its @Column fields as
// columns. getId() is null until the first save(); save() inserts or updates the row, delete()
// removes it, and both notify the model's content Uri so a CursorLoader on the table reloads.
// Subclasses keep a no-argument constructor, used when rows are read back.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.content.ContentProvider;

public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = info.getDatabase();
        ContentValues values = info.toValues(this);
        if (mId == null) {
            long id = db.insert(info.getName(), null, values);
            // A failed insert (-1) leaves the id null here, while the library stores the -1 as the
            // id.
            if (id != -1) {
                mId = id;
            }
        } else {
            db.update(info.getName(), values, info.getIdName() + " = ?", new String[]{mId.toString()});
        }
        notifyChange();
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.get(getClass());
        info.getDatabase().delete(info.getName(), info.getIdName() + " = ?", new String[]{mId.toString()});
        notifyChange();
    }

    final void loadFromCursor(TableInfo info, Cursor cursor) {
        int index = cursor.getColumnIndex(info.getIdName());
        mId = index == -1 || cursor.isNull(index) ? null : cursor.getLong(index);
        info.readFields(this, cursor);
    }

    private void notifyChange() {
        if (ActiveAndroid.getContext() != null) {
            ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), mId), null);
        }
    }
}
