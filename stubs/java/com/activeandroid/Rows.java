// Stand-in for ActiveAndroid (not served by the registry): the store's access for the query package.
package com.activeandroid;

import java.util.List;

/** Lets queries read rows and column values without widening Model's API. */
public final class Rows {
    private Rows() {
    }

    public static List<Model> of(Class<?> type) {
        return ActiveAndroid.rows(type);
    }

    public static Object value(Model model, String column) {
        return model.columnValue(column);
    }
}
