// Small working replacement for ActiveAndroid (the library is not served here): the start of
// new Update(X.class).set("a = ?", v).where("b = ?", w).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> type;

    public Update(Class<? extends Model> table) {
        this.type = table;
    }

    public Set set(String set, Object... args) {
        return new Set(type, set, args);
    }
}
