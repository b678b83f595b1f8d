/*
 * Prepares the delivery map when it becomes ready. It clears earlier overlays, pads the map
 * between the header and footer, and sets the my-location layer and its centre button from the
 * flag. It also locks every gesture and applies the raw style resource. Gestures stay locked until
 * DeliveryMapCameraListener turns scroll and zoom back on in the map-loaded callback.
 */
package app.carlocation.delivery

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryViewProxy
import com.virtuo.preparators.R

class DeliveryMapSetup(val viewProxy: CarLocationDeliveryViewProxy, val myLocationEnabled: Boolean) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.let {
            it.clear()
            // Padding moves the map's visual centre, and so the camera target read on idle, into
            // the space between header and footer. The heights are read now, so a view not yet
            // laid out gives 0.
            it.setPadding(0, viewProxy.binding.header.height, 0, viewProxy.binding.footer.height)
            // Turning the layer on needs a granted location permission, otherwise the Maps SDK
            // throws a SecurityException.
            it.isMyLocationEnabled = myLocationEnabled
            viewProxy.binding.centerMyLocation.visibility = if (myLocationEnabled) View.VISIBLE else View.GONE
            // Locked so that nothing moves the camera by gesture before the map has finished
            // loading.
            it.uiSettings.setAllGesturesEnabled(false)
            it.uiSettings.isMyLocationButtonEnabled = false
            it.uiSettings.isMapToolbarEnabled = false
            // Map and marker clicks are swallowed: the point is chosen by moving the map only.
            it.setOnMapClickListener { }
            it.setOnMarkerClickListener { true }
            val mapStyle = MapStyleOptions.loadRawResourceStyle(viewProxy.context, R.raw.map_style)
            it.setMapStyle(mapStyle)

            // This callback runs once the map tiles have loaded, and it unlocks the gestures set
            // above.
            it.setOnMapLoadedCallback(DeliveryMapCameraListener(it, viewProxy, 0))
        }
    }
}
