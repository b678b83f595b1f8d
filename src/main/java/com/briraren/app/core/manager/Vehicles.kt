/*
 * Keeps vehicles in the provider's items, keyed by code, and mirrors them as JSON in default
 * preferences. Construction reloads the stored list through setVehicles, which serializes and
 * writes it back.
 */
package com.briraren.app.core.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraren.app.core.model.server.Vehicle
import com.briraren.app.core.util.VPreference

class Vehicles(private val gson: Gson, private val vPreference: VPreference) : Provider<Vehicle>() {

    init {
        val pref = vPreference.getDefaultPreferences()
        if (pref.contains("pref_vehicles")) {
            val listType = object : TypeToken<List<Vehicle?>?>() {}.type
            setVehicles(gson.fromJson(pref.getString("pref_vehicles", null), listType))
        }
    }

    /**
     * A null list is stored as an empty array. Null entries stay in the JSON but are skipped in
     * items, and the clear and refill happen under one lock on items.
     */
    fun setVehicles(vehicles: List<Vehicle?>?) {
        val list = (vehicles ?: emptyList()).toTypedArray()
        val json = gson.toJson(list)
        vPreference.getDefaultPreferences().edit().putString("pref_vehicles", json).apply()
        synchronized(items) {
            items.clear()
            for (vehicle in list) {
                if (vehicle != null) {
                    items.put(vehicle.code, vehicle)
                }
            }
        }
    }
}
