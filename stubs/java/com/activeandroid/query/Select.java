// Small working replacement for ActiveAndroid (the library is not served here): the start of
// new Select().from(X.class).where("a = ?", v).orderBy("b DESC").execute() / executeSingle() / count().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
