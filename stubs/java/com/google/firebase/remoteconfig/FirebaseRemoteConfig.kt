package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Stand-in for Firebase Remote Config (not served by the registry): only the members the app calls.
 * No remote project is reachable here, so the values are the ones held in memory (none until a
 * fetch would bring some), and every key reads as the static default, as the real SDK does for an
 * unknown key.
 */
class FirebaseRemoteConfig internal constructor() {
    private val values = HashMap<String, String>()
    var settings: FirebaseRemoteConfigSettings? = null
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = values.mapValues { FirebaseRemoteConfigValue(it.value) }

    fun getValue(key: String): FirebaseRemoteConfigValue = FirebaseRemoteConfigValue(values[key] ?: "")

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
