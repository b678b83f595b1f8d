/*
 * Records which key ids have been stored, as boolean flags in the preference file named
 * "_pref_keys".
 */
package com.briraren.app.core.manager.car

import com.briraren.app.core.util.VPreference

object CarConnectorUtils {
    fun isKeyStored(preference: VPreference, keyId: String?): Boolean {
        // A null id, or an id never passed to storeKey, reads as false.
        return if(keyId == null) { false } else { preference.getPreferences("_pref_keys").getBoolean(keyId, false) }
    }

    fun storeKey(preference: VPreference, keyId: String){
        preference.getPreferences("_pref_keys").edit().apply {
            // Storing the same id twice leaves it true; nothing here ever clears a flag.
            putBoolean(keyId, true)
            apply()
        }
    }
}
