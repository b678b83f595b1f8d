package app.jobdetail.listeners

import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewProxy
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.virtuo.preparators.R

/**
 * Fits the camera on the drawn route once the map has loaded (bounds need the map's size).
 */
class BoundsFitCallback(
    private val googleMap: GoogleMap,
    private val builder: LatLngBounds.Builder,
    private val viewProxy: JobDetailViewProxy
) : GoogleMap.OnMapLoadedCallback {

    override fun onMapLoaded() {
        val padding = viewProxy.context.resources.getDimensionPixelSize(R.dimen.catalinaScreenMargin)
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding))
    }
}
