package com.briraren.app.core.manager;

import androidx.collection.ArrayMap;

public abstract class Provider<T> {
    /**
     * Reads lock on this map, so writers must synchronize on the same instance.
     */
    public final ArrayMap<String, T> items = new ArrayMap<>();

    /**
     * Returns the registered object for the specified id or null
     *
     * @param id Object's id, may be null
     * @return Object or null
     */
    public T getItem(String id) {
        // A null id returns null without taking the lock.
        if (id == null) {
            return null;
        }
        synchronized (items) {
            return items.get(id);
        }
    }
}
