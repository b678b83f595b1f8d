package com.solraria.kaas.core.security.controller.storage;

/**
 * Persistent store of the wrapped session keys, one text value per slot.
 */
public interface KeyStorage {

    /**
     * DIRECT holds the key used online (no user authentication), QUEUED the one used offline.
     */
    enum Slot {
        DIRECT,
        QUEUED
    }

    /**
     * @return the stored value, empty when the slot is (never null: the key manager wraps it in Single.just)
     */
    String read(Slot slot);

    void write(Slot slot, String value);

    void clear();
}
