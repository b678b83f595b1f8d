package com.solraria.kaas.core.security.controller.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * KeyStorage in encrypted shared preferences: keys and values encrypted with a master key held in
 * the Android keystore.
 */
public final class EncryptedKeyStorage implements KeyStorage {

    private static final String FILE_NAME = "kaas_security_keys";

    private final SharedPreferences preferences;

    public EncryptedKeyStorage(Context context) throws GeneralSecurityException, IOException {
        preferences = EncryptedSharedPreferences.create(FILE_NAME,
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    @Override
    public String read(Slot slot) {
        return preferences.getString(slot.name(), "");
    }

    @Override
    public void write(Slot slot, String value) {
        // commit, not apply: the key must be on disk before it is used.
        preferences.edit().putString(slot.name(), value).commit();
    }

    @Override
    public void clear() {
        preferences.edit().clear().commit();
    }
}
