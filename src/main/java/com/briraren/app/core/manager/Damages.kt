/*
 * Holds damage types indexed by id and damage zones grouped by type key, restored from the
 * "pref_damage" JSON at construction. applyDescription replaces both and writes the description
 * back, so the cache always holds the last applied description.
 */
package com.briraren.app.core.manager

import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.briraren.app.core.model.server.DamageType
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.core.model.server.Init
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import java.util.LinkedHashMap

class Damages(mGson: Gson, mVPreference: VPreference) {
    private val preference: VPreference = mVPreference
    private val gson: Gson = mGson
    val damageTypes: ArrayMap<String, DamageType> = ArrayMap()
    var zonesByType: Map<String, List<DamageZone>> = LinkedHashMap()
        private set

    init {
        preference.defaultPreferences.apply {
            // The restore also goes through applyDescription, which rewrites the same JSON to
            // preferences.
            if (contains("pref_damage")) {
                val damage: Init.DamagesDescription? =
                    gson.fromJson(getString("pref_damage", null), Init.DamagesDescription::class.java)
                applyDescription(damage)
                VLog.info("damages restored from json cache")
            }
        }
    }

    /**
     * Scans the zones of every type in map order and returns the first zone whose id matches. A
     * null id yields null.
     */
    fun findZoneById(id: String?): DamageZone? {
        return id?.let {
            zonesByType.values.asSequence()
                .flatten()
                .firstOrNull { zone -> zone.id == id } ?: return null
        }
    }

    fun applyDescription(description: Init.DamagesDescription?) {
        description ?: return

        // The zones map is swapped as a whole, while the types map is cleared and refilled. With
        // duplicate ids the last type wins, and null types leave the map empty.
        zonesByType = description.zones
        damageTypes.clear()
        description.types?.forEach { damageType ->
            damageTypes[damageType.id] = damageType
        }

        preference.defaultPreferences.edit().putString("pref_damage", gson.toJson(description)).apply()
    }
}
