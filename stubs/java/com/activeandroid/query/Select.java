// Stand-in for ActiveAndroid (not served by the registry): SELECT.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a query that reads rows. */
public final class Select {
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
