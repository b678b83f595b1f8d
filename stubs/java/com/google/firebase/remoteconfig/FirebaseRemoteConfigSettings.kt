package com.google.firebase.remoteconfig

/**
 * Stand-in for Firebase Remote Config's settings (not served by the registry): the fetch interval
 * and timeout the app sets.
 */
class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long,
    val fetchTimeoutInSeconds: Long
) {
    class Builder {
        private var interval = 12 * 3600L
        private var timeout = 60L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { interval = seconds }
        fun setFetchTimeoutInSeconds(seconds: Long): Builder = apply { timeout = seconds }
        fun build() = FirebaseRemoteConfigSettings(interval, timeout)
    }
}
