/*
 * Unlocks scroll and zoom once the map has loaded and installs the camera listeners. From then on,
 * each time the camera settles, the target is stored as the proxy's current location. If the last
 * move was a user gesture, as flagged by DeliveryToolbarListener, the presenter is also asked to
 * move there while loading shows.
 */
package app.carlocation.delivery

import com.google.android.gms.maps.GoogleMap
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryViewProxy

class DeliveryMapCameraListener(val googleMap: GoogleMap, val viewProxy: CarLocationDeliveryViewProxy, kind: Int) :
     GoogleMap.OnMapLoadedCallback,
     GoogleMap.OnCameraIdleListener {

    override fun onCameraIdle() {
        val position = googleMap.cameraPosition.target
        if (viewProxy.locationRequested) {
            viewProxy.showLoading()
            viewProxy.presenter.moveCamera(position, false)
        }
        // Stored even when no lookup runs, so DeliveryClickListener always compares against the
        // latest settled centre.
        viewProxy.currentLocation = position
    }

    override fun onMapLoaded() {
        googleMap.uiSettings.isScrollGesturesEnabled = true
        googleMap.uiSettings.isZoomGesturesEnabled = true
        googleMap.setOnCameraMoveStartedListener(DeliveryToolbarListener(viewProxy, 1))
        // Registers a new listener instance on the same map and proxy, which replaces any earlier
        // idle listener.
        googleMap.setOnCameraIdleListener(DeliveryMapCameraListener(googleMap, viewProxy, 1))
    }
}
