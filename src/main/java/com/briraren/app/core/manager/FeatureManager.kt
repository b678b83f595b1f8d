/*
 * Resolves feature flags and numeric settings, letting a value stored in local preferences take
 * precedence over Firebase Remote Config. Construction applies the fetch settings: a minimum
 * interval of 3600 seconds and a 5-second timeout. The resulting pending task is exposed as
 * configTask. setFeatureOverride writes or removes prefixed preference keys, and the lookups check
 * those keys first before falling back to the remote value or a default.
 */
package com.briraren.app.core.manager

import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.firebase.remoteconfig.remoteConfig
import com.briraren.app.core.model.Feature
import com.briraren.app.core.model.RemoteConfiguration
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference

class FeatureManager(
    private val preferences: VPreference,
) {
    /**
     * Completes when the settings above have been applied. The getters in this class do not wait
     * on it.
     */
    val configTask: Task<Void>

    init {
        val builder = FirebaseRemoteConfigSettings.Builder()

        builder
            .setMinimumFetchIntervalInSeconds(3600)
            .setFetchTimeoutInSeconds(5)

        configTask = getRemoteConfig()
            .setConfigSettingsAsync(builder.build())
    }

    /**
     * The prefix keeps override keys apart from other preferences. For example, a feature with key
     * x is stored as feature__x.
     */
    fun featureKey(feature: Feature): String = "feature__${feature.key}"
    fun remoteConfigKey(configuration: RemoteConfiguration): String =
        "remoteconfig__${configuration.key}"

    fun setFeatureOverride(feature: Feature, value: Boolean?) {
        val edit = preferences.getDefaultPreferences().edit()
        // A null value deletes the override, so isFeatureEnabled goes back to the remote value.
        if (value == null) {
            edit.remove(featureKey(feature))
        } else {
            edit.putBoolean(featureKey(feature), value)
        }
        // apply writes to disk asynchronously, but the in-memory preferences see the change at
        // once.
        edit.apply()
    }

    fun getRemoteConfig(): FirebaseRemoteConfig {
        return Firebase.remoteConfig
    }

    fun getRawRemoteValue(configuration: RemoteConfiguration): FirebaseRemoteConfigValue {
        VLog.debug("Looking for key '${configuration.key}' in keys: ${getRemoteConfig().all.keys}")
        return getRemoteConfig().getValue(configuration.key)
    }

    fun getLongValue(remoteConf: RemoteConfiguration.LongValue): Long {
        // Try from our preferences
        var overrideValue: Long? = null
        // contains is checked first because getLong always returns something, so it cannot tell a
        // stored value from a missing one.
        if (preferences.getDefaultPreferences().contains(remoteConfigKey(remoteConf))) {
            try {
                overrideValue = preferences.getDefaultPreferences().getLong(remoteConfigKey(remoteConf), remoteConf.defaultValue)
            } catch (e: ClassCastException) {
                CrashlyticsUtil.logException(e)

                // Clean up the preference
                val edit = preferences.getDefaultPreferences().edit()
                edit.remove(remoteConfigKey(remoteConf))
                edit.apply()
            }
        }

        if (overrideValue != null) {
            return overrideValue
        }

        return try {
            // The remote value is read as a string and parsed. An empty or non-numeric value
            // therefore falls back to defaultValue.
            getRawRemoteValue(remoteConf).asString().toLong()
        } catch (e: Exception) {
            CrashlyticsUtil.logException(Exception("Unable to parse the value of ${remoteConf.key}", e))
            remoteConf.defaultValue
        }
    }

    fun isFeatureEnabled(feature: Feature): Boolean {
        // MockCar always reports disabled, ignoring both overrides and remote config.
        if (feature == Feature.MockCar) {
            return false
        }

        val stored = if (preferences.getDefaultPreferences().contains(featureKey(feature))) {
            preferences.getDefaultPreferences().getBoolean(featureKey(feature), false)
        } else {
            null
        }
        if (stored != null) {
            return stored
        }

        VLog.debug("Looking for key '${feature.key}' in keys: ${getRemoteConfig().all.keys}")
        // Without an override, remote config decides. A key it does not know reads as false.
        return getRemoteConfig().getValue(feature.key).asBoolean()
    }
}
