/*
 * Draws a computed driving route on a ready map: a car pin at the user's location, a collection
 * pin at the destination, and the first leg of the first route as a dotted polyline. That leg's
 * points fill a bounds builder handed to BoundsFitCallback once the map finishes loading; a null
 * or failed direction draws nothing.
 */
package app.jobdetail.listeners

import androidx.core.content.ContextCompat
import com.akexorcist.googledirection.model.Direction
import com.akexorcist.googledirection.util.DirectionConverter
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewProxy
import com.briraren.app.ui.view.bitmapDescriptorFromDrawable
import com.virtuo.preparators.R

class DirectionMapReadyCallback(val direction: Direction?, val viewProxy: JobDetailViewProxy):
    OnMapReadyCallback {


    override fun onMapReady(googleMap: GoogleMap) {
        direction?.let { direction ->
            if (direction.isOK) {
                // Clearing first removes markers and lines left by any earlier call, so repeated
                // callbacks do not stack them.
                googleMap.clear()
                // Assumes at least one route with at least one leg; an empty list throws
                // IndexOutOfBoundsException.
                val route = direction.routeList[0]

                val preparatorDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_car)
                val destinationDescriptor = bitmapDescriptorFromDrawable(viewProxy.context, R.drawable.ic_pin_collection)

                // Both locations must be non-null here or the !! throws; the 0.5, 0.5 anchor
                // centres the car icon on its position instead of standing it on its bottom edge.
                googleMap.addMarker(MarkerOptions().position(viewProxy.presenter.userLocation!!).icon(preparatorDescriptor).anchor(0.5f, 0.5f))
                googleMap.addMarker(MarkerOptions().position(viewProxy.presenter.destinationLocation!!).icon(destinationDescriptor))

                val directionPositionList = route.legList[0].directionPoint
                val polylineOptions = DirectionConverter.createPolyline(viewProxy.context, directionPositionList, 5, ContextCompat.getColor(viewProxy.context, R.color.catalinaGreyBlue))
                // A dot followed by a 5-pixel gap makes the line dotted; the width passed above is
                // also 5.
                polylineOptions.pattern(listOf(Dot(), Gap(5f)))
                googleMap.addPolyline(polylineOptions)

                val builder = LatLngBounds.Builder()
                for (i in directionPositionList) {
                    builder.include(i)
                }
                googleMap.setOnMapLoadedCallback(BoundsFitCallback(googleMap, builder, viewProxy))

            }
        }
    }
}
