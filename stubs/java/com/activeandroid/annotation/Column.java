// Stand-in for ActiveAndroid (not served by the registry): the @Column annotation.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the column a model field is stored in; where clauses match on this name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    enum ForeignKeyAction { SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION }
    String name() default "";
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;
}
