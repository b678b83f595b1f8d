/*
 * Sets only the map's my-location layer from the flag when the map is ready and leaves all other
 * settings untouched.
 */
package app.carlocation.delivery

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

class MyLocationEnabler(val myLocationEnabled: Boolean) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.let {
            it.isMyLocationEnabled = myLocationEnabled
        }
    }
}
