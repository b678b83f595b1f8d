package com.briraren.app.ui.carlocation

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Robolectric shadow of the Geocoder for the car location tests: knows the [places] a test gives
 * it; a name finds the place whose street it contains, a point finds the nearest place.
 */
@Implements(Geocoder::class)
class PlacesGeocoder {
    companion object {
        val places = mutableListOf<Address>()

        @Resetter
        @JvmStatic
        fun reset() = places.clear()
    }

    @Implementation
    fun getFromLocationName(name: String, max: Int): List<Address> =
        places.filter { name.contains(it.thoroughfare, ignoreCase = true) }.take(max)

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
        places.sortedBy { (it.latitude - latitude) * (it.latitude - latitude) + (it.longitude - longitude) * (it.longitude - longitude) }.take(max)
}
