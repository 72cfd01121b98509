// Small working replacement for ActiveAndroid (the library is not served here): @Column maps a
// model field to a column of its table; the column's SQL type follows the field's Java type.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();
}
