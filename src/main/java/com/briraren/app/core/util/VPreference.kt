package com.briraren.app.core.util

import android.content.Context
import android.content.SharedPreferences
import androidx.collection.ArrayMap

class VPreference(
    val context: Context
) {

    /**
     * Same file name and mode as Android's default shared preferences, so both read and write the
     * same values.
     */
    // Kotlin callers read it as a property, others call getDefaultPreferences(): both are kept.
    @get:JvmName("defaultPreferencesFile")
    val defaultPreferences: SharedPreferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    private val preferenceCache = ArrayMap<String, SharedPreferences>()

    fun getDefaultPreferences(): SharedPreferences {
        return getPreferences(null)
    }

    /** The name AuthRequest.Builder reads. */
    fun getSharedPreferences(): SharedPreferences = defaultPreferences

    /**
     * Null selects the default preferences; any other file is opened once and then served from the
     * cache.
     */
    fun getPreferences(fileName: String?): SharedPreferences {
        if (fileName == null)
            return defaultPreferences

        //return cached result
        preferenceCache.get(fileName)?.let {
            return it
        }

        //open new preferences, and cache result
        val newPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        preferenceCache.put(fileName, newPreferences)

        return newPreferences
    }

}
