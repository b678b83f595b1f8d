/*
 * Keeps the API key and secret key in a separate SecurePreferences file, with its own password,
 * apart from AppPreferences. It offers only string get and put by SecureKey. Each forwards its
 * enum's keyName to BasePreferences, and writes go through apply().
 */
package com.solraria.kaas.library.e;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SecureStore extends BasePreferences {
    private static final String PREF_FILE = "kaas_secured_prefs.xml";
    private static final String PREFS_PASSWORD = "SECURE_PREFS_PASSWORD_PLACEHOLDER";

    @Inject
    public SecureStore(Context context) {
        super(new SecurePreferences(context, PREFS_PASSWORD, PREF_FILE));
    }

    public enum SecureKey {
        API_KEY("com.solraria.kaas.API_KEY"),
        SECRET_KEY("com.solraria.kaas.SECRET_KEY");

        public final String keyName;

        SecureKey(String keyName) {
            this.keyName = keyName;
        }
    }

    public final void put(SecureKey secureKey, String value) {
        super.putString(secureKey.keyName, value);
    }

    /**
     * Returns defValue when the key has never been stored or the file was cleared.
     */
    public final String get(SecureKey secureKey, String defValue) {
        return super.getString(secureKey.keyName, defValue);
    }
}
