/*
 * Holds agglomerations and delivery zones in memory, restoring both from JSON in the default
 * preferences when the object is built. Callers replace the lists directly, and findParking
 * searches the locations of the current agglomerations for a parking id.
 */
package com.briraren.app.core.manager

import com.google.gson.Gson
import com.briraren.app.core.model.server.Agglomeration
import com.briraren.app.core.model.server.Init
import com.briraren.app.core.model.server.Parking
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference

class Locations(private val mGson: Gson,
                private val mVPreference: VPreference) {
    // The names ConfigurationLoader reads them under when it stores init's places.
    val gson: Gson get() = mGson
    val preferences: VPreference get() = mVPreference

    var agglomerations: List<Agglomeration> = emptyList()
    var deliveryZones: List<Init.DeliveryZone> = emptyList()

    /**
     * Delivery zones are restored only when pref_agglomeration exists; each parse failure is
     * recorded and leaves that list empty without stopping the other restore.
     */
    init {
        // Try to restore agglomerations from json preference
        val pref = mVPreference.getDefaultPreferences()
        if (pref.contains("pref_agglomeration")) {
            try {
                // A null stored string makes Gson return null, which the elvis fallback turns into
                // an empty list.
                agglomerations = mGson.fromJson(pref.getString("pref_agglomeration", null), Array<Agglomeration>::class.java)?.toList() ?: emptyList()
                VLog.i("agglomerations restored from json cache")
            } catch (e: Exception) {
                CrashlyticsUtil.recordException(Exception("Failed to restore agglomerations from cache", e))
            }
            try {
                deliveryZones = mGson.fromJson(pref.getString("pref_delivery_zone", null), Array<Init.DeliveryZone>::class.java)?.toList() ?: emptyList()
                VLog.i("delivery zones restored from json cache")
            } catch (e: Exception) {
                CrashlyticsUtil.recordException(Exception("Failed to restore delivery zones from cache", e))
            }
        }
    }

    /**
     * Returns null for a null id or no match; if several agglomerations hold the same id, the
     * first in list order wins.
     */
    fun findParking(id: String?) : Parking? {
        id ?: return null
        return agglomerations.flatMap { agglomeration -> agglomeration.locations }.firstOrNull { parking -> parking.id == id }
    }
}
