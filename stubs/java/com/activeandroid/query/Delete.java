// Stand-in for ActiveAndroid (not served by the registry): DELETE.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a query that removes the rows it matches. */
public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
