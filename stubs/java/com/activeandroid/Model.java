// Stand-in for ActiveAndroid (not served by the registry): the base of stored models.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import java.lang.reflect.Field;

/** A row kept by ActiveAndroid's in-memory store; ids are given on the first save. */
public abstract class Model {
    Long id;

    public final Long getId() {
        return id;
    }

    public final Long save() {
        ActiveAndroid.save(this);
        return id;
    }

    public final void delete() {
        ActiveAndroid.delete(this);
    }

    /** The value of the field stored under the column name, models by their id, enums by name. */
    final Object columnValue(String column) {
        if (column.equals("_id") || column.equals("Id")) {
            return id;
        }
        for (Class<?> c = getClass(); c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col != null && col.name().equalsIgnoreCase(column)) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(this);
                        return v instanceof Model ? ((Model) v).getId() : v instanceof Enum ? ((Enum<?>) v).name() : v;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No column " + column + " in " + getClass());
    }
}
