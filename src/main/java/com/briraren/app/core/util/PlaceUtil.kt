/*
 * Turns a free-text address into coordinates with Android's Geocoder, asking for at most one
 * match. It returns null for a null address, when nothing matches, or when the lookup throws an
 * IOException.
 */
package com.briraren.app.core.util

import android.content.Context
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.Locale

object PlaceUtil {

    //get latlng from address (geocode)
    fun geocodeAddress(context: Context, address: String?): LatLng? {
        if(address == null)
            return null

        val geocoder = Geocoder(context, Locale.getDefault())

        try {
            // With a limit of 1, results[0] below is the only candidate.
            val results = geocoder.getFromLocationName(address, 1)
            if (!results.isNullOrEmpty()) {
                val result = results[0]

                return LatLng(result.latitude, result.longitude)
            } else {
                return null
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

}
