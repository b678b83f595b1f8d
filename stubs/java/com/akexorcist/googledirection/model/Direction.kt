// Stand-in for the googledirection library: the route model the job detail map reads.
package com.akexorcist.googledirection.model

import com.google.android.gms.maps.model.LatLng

/** A route answer: its status and the routes found. */
class Direction(val status: String, val routeList: List<Route>) {
    val isOK: Boolean get() = status == "OK"
}

/** One route, made of legs. */
class Route(val legList: List<Leg>)

/** One leg of a route, as the points to draw. */
class Leg(val directionPoint: ArrayList<LatLng>)
