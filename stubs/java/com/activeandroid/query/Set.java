// Small working replacement for ActiveAndroid (the library is not served here): the SET and
// WHERE parts of an Update, both taking their values as bound parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.content.ContentProvider;

public final class Set {
    private final Class<? extends Model> type;
    private final String set;
    private final Object[] setArguments;
    private String where;
    private Object[] whereArguments = new Object[0];

    Set(Class<? extends Model> type, String set, Object[] args) {
        this.type = type;
        this.set = set;
        this.setArguments = args;
    }

    public Set where(String where, Object... args) {
        this.where = where;
        this.whereArguments = args;
        return this;
    }

    public void execute() {
        TableInfo info = TableInfo.get(type);
        StringBuilder sql = new StringBuilder("UPDATE ").append(info.getName()).append(" SET ").append(set);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        Object[] args = new Object[setArguments.length + whereArguments.length];
        System.arraycopy(setArguments, 0, args, 0, setArguments.length);
        System.arraycopy(whereArguments, 0, args, setArguments.length, whereArguments.length);
        info.getDatabase().execSQL(sql.toString(), args);
        if (ActiveAndroid.getContext() != null) {
            ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(type, null), null);
        }
    }
}
