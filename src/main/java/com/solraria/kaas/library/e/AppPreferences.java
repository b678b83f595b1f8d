/*
 * Stores plain app settings in an encrypted SecurePreferences file, with typed accessors keyed by
 * the Key enum. Each accessor passes its enum's keyName string on to the BasePreferences read or
 * write helpers. The constructor opens the store with a fixed password and file name. Writes go
 * through apply().
 */
package com.solraria.kaas.library.e;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppPreferences extends BasePreferences {
    private static final String PREF_FILE = "kaas_prefs.xml";
    private static final String PREFS_PASSWORD = "APP_PREFS_PASSWORD_PLACEHOLDER";

    @Inject
    public AppPreferences(Context context) {
        super(new SecurePreferences(context, PREFS_PASSWORD, PREF_FILE));
    }

    /**
     * The keyName strings are the real storage keys. Renaming a constant keeps stored data, but
     * changing its string leaves the old value unreachable.
     */
    public enum Key {

        SESSION_OPEN("com.solraria.kaas.SESSION_OPEN"),
        BASE_URL("com.solraria.kaas.KAAS_URL"),
        SELECTED_VIRTUAL_KEY_ID("com.solraria.kaas.SELECTED_VIRTUAL_KEY_ID"),
        MIDDLEWARE_PUBLIC("com.solraria.kaas.MIDDLEWARE_PUBLIC_KEY");

        public final String keyName;

        Key(String keyName) {
            this.keyName = keyName;
        }
    }

    public final String getString(Key key, String defString) {
        return super.getString(key.keyName, defString);
    }

    public final boolean getBoolean(Key key) {
        return super.getBoolean(key.keyName, false);
    }

    /**
     * No setter writes false here. Only BasePreferences.clear() removes the flag, and it wipes
     * every key in the file.
     */
    public final void setTrue(Key key) {
        super.putBoolean(key.keyName, true);
    }

    public final void putString(Key key, String value) {
        super.putString(key.keyName, value);
    }
}
