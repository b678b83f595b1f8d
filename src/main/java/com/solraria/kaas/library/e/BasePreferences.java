package com.solraria.kaas.library.e;

import com.securepreferences.SecurePreferences;

/**
 * Shared read and write helpers over one SecurePreferences. Subclasses choose the file and
 * password and wrap these helpers with typed keys.
 */
public abstract class BasePreferences {
    private final SecurePreferences prefs;

    public BasePreferences(SecurePreferences prefs) {
        this.prefs = prefs;
    }

    // The default argument is not used; a missing value reads as false.
    public final boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, false);
    }

    // The value argument is not used; the flag is always stored as true.
    public final void putBoolean(String key, boolean value) {
        SecurePreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * Unlike getBoolean, this passes the caller's default through to the store.
     */
    public final String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final void putString(String key, String value) {
        SecurePreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final void clear() {
        SecurePreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
