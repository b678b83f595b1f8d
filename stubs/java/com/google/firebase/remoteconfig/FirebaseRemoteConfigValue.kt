package com.google.firebase.remoteconfig

/**
 * Stand-in for a Firebase Remote Config value (not served by the registry): a string read as the
 * types the app asks for. Booleans follow the SDK's rule: "1", "true", "t", "yes", "y", "on" are true.
 */
class FirebaseRemoteConfigValue(private val raw: String) {
    fun asString(): String = raw
    fun asBoolean(): Boolean = raw.lowercase() in setOf("1", "true", "t", "yes", "y", "on")
}
