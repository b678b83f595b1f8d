/*
 * Keeps the registered device id and the list of registered key providers in memory and mirrors
 * both in SharedPreferences. Every setter writes through immediately, and the constructor reloads
 * both values.
 */
package com.briraren.app.core.manager

import android.annotation.SuppressLint
import androidx.core.content.edit
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.util.VPreference

class DeviceManager(private val preference: VPreference) {

    internal var deviceId: String? = null
        private set
    var registeredProviders: List<KeyProvider> = emptyList()
        private set

    init {
        preference.defaultPreferences.apply {
            setDeviceId(getString("__pref_device_id", null))
            // The stored string is split on ", ", which is joinToString's default separator used
            // in setRegisteredProviders. Values for which fromValue returns null are dropped.
            setRegisteredProviders(
                getString("__pref_registered_providers", null)
                    ?.split(", ")
                    ?.mapNotNull { KeyProvider.fromValue(it) }
                    .orEmpty()
            )
        }
    }

    /**
     * Only the preferences are cleared, so deviceId and registeredProviders in memory keep their
     * values until a new DeviceManager is built.
     */
    fun clearRegistration() {
        preference.defaultPreferences.edit {
            remove("__pref_device_id")
            remove("__pref_registered_providers")
        }
    }

    @SuppressLint("ApplySharedPref")
    fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
        preference.defaultPreferences.edit {
            putString("__pref_device_id", deviceId)
        }
    }

    fun setRegisteredProviders(registeredProviders: List<KeyProvider>) {
        this.registeredProviders = registeredProviders
        // Stores provider names as "a, b". An empty list is stored as an empty string.
        val providers = registeredProviders.joinToString { it.name }
        preference.defaultPreferences.edit {
            putString("__pref_registered_providers", providers)
        }
    }

    /**
     * The KAAS session was closed (AccmErrorHandler): ACCM counts as not registered any more, so
     * the next registerDevice opens a new session.
     */
    fun onSessionClosed() {
        // The minus operator removes the first matching entry, and the shorter list is persisted
        // at once.
        setRegisteredProviders(registeredProviders - KeyProvider.accm)
    }
}
