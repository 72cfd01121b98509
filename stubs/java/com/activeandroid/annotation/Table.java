// Small working replacement for ActiveAndroid (the library is not served here): @Table names a
// model's SQLite table and its primary-key column ("Id" unless given, e.g. "_id" for a table a
// CursorAdapter reads).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String DEFAULT_ID_NAME = "Id";

    String name();

    String id() default DEFAULT_ID_NAME;
}
