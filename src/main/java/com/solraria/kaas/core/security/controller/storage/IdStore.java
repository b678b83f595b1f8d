package com.solraria.kaas.core.security.controller.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key values kept in plain preferences by earlier versions; DeviceIdUpdater moves them into
 * the KeyStorage once and then clears them.
 */
public final class IdStore {

    private static final String FILE_NAME = "kaas_security_ids";

    /**
     * PRIMARY is the online key, SECONDARY the offline one.
     */
    public enum IdType {
        PRIMARY,
        SECONDARY
    }

    private final SharedPreferences preferences;

    public IdStore(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, empty when there is none
     */
    public String get(IdType type) {
        return preferences.getString(type.name(), "");
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
