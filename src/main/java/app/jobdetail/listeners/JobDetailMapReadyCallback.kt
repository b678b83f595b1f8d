/*
 * Sets up the job detail map in one of two ways, picked by selector. Selector 0 turns the map into
 * a static styled picture: padding taken from the layout, gestures and location controls off, and
 * clicks absorbed. Any other value places a car pin at the user's location and, when a destination
 * is known, a collection pin there plus a driving directions request whose result goes to the view
 * proxy; without a destination the camera zooms to the user instead.
 */
package app.jobdetail.listeners

import com.akexorcist.googledirection.GoogleDirection
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewProxy
import com.briraren.app.ui.view.bitmapDescriptorFromDrawable
import com.virtuo.preparators.R

class JobDetailMapReadyCallback(val viewProxy: JobDetailViewProxy, val selector: Int): OnMapReadyCallback{

    override fun onMapReady(googleMap: GoogleMap) {
        when(selector){
            0 -> {
                // Top and bottom padding both equal the paddingView height, so map content such as
                // the camera centre sits within the band between them.
                val containerSize = viewProxy.binding.paddingView.height
                googleMap.setPadding(0, containerSize, 0, containerSize)
                googleMap.apply {
                    // All gestures are disabled so the user cannot pan, zoom or tilt this map.
                    uiSettings.setAllGesturesEnabled(false)

                    clear()

                    isMyLocationEnabled = false

                    uiSettings.isMyLocationButtonEnabled = false
                    uiSettings.isMapToolbarEnabled = false
                    uiSettings.isIndoorLevelPickerEnabled = false

                    setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            viewProxy.context,
                            R.raw.map_style_colored_notext
                        )
                    )

                    // Map clicks are ignored; marker clicks are consumed so the default behaviour does not run.
                    setOnMapClickListener { }
                    setOnMarkerClickListener { true }
                }
            }
            else -> {
                // When the user location is null, no marker, request or camera move happens at
                // all.
                val preparatorLocation = viewProxy.presenter.userLocation

                preparatorLocation?.let { preparatorLatLng ->
                    val preparatorDescriptor =
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_car)
                    val preparatorOption = MarkerOptions()
                        .position(preparatorLatLng)
                        .icon(preparatorDescriptor)
                        .anchor(0.5f, 0.5f)
                    googleMap.addMarker(preparatorOption)

                    val destinationLocation = viewProxy.presenter.destinationLocation

                    if (destinationLocation != null) {
                        val destinationDescriptor =
                            bitmapDescriptorFromDrawable(
                                viewProxy.context,
                                R.drawable.ic_pin_collection
                            )
                        googleMap.addMarker(
                            MarkerOptions()
                                .position(destinationLocation)
                                .icon(destinationDescriptor)
                        )

                        // The request uses a server key from resources and passes the view proxy
                        // as the callback that receives the direction result.
                        GoogleDirection.withServerKey(viewProxy.context.getString(R.string.google_server_key))
                            .from(preparatorLatLng)
                            .to(destinationLocation)
                            .transportMode("driving")
                            .execute(viewProxy)
                    } else {
                        // Animates the camera to the user's position at zoom level 13.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(preparatorLatLng, 13f))
                    }
                }
            }
        }

    }
}
