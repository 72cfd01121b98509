// Small working replacement for ActiveAndroid (the library is not served here): the start of
// new Delete().from(X.class).where("a = ?", v).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
