/*
 * Centres a Google map on either a delivery address or a plain coordinate at zoom level 17 once
 * the map is ready.
 */
package app.carlocation.delivery

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.briraren.app.core.model.server.DeliveryAddress

/**
 * The tag and the untyped payload are set only by the public constructors below: 0 means a
 * DeliveryAddress and 1 means a LatLng, so the casts in onMapReady match.
 */
class CameraMoveOnMapReady private constructor(val kind: Int, val data: Any?) :
    OnMapReadyCallback {

    constructor(location: LatLng) : this(1, location)
    constructor(address: DeliveryAddress) : this(0, address)

    override fun onMapReady(googleMap: GoogleMap) {
        when (kind) {
            0 -> (data as DeliveryAddress).let {
                // moveCamera jumps straight to the position without animating.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it.getLatLng(), 17f))
            }
            1 -> (data as LatLng).let {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 17f))
            }
        }
    }
}
