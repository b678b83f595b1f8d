// Stand-in for the googledirection library (not served by the registry): the request the job detail
// map makes. It computes the route itself from the two points it is given (a straight line cut into
// steps); no server is called, so the key is only kept.
package com.akexorcist.googledirection

import android.os.Handler
import android.os.Looper
import com.akexorcist.googledirection.model.Direction
import com.akexorcist.googledirection.model.Leg
import com.akexorcist.googledirection.model.Route
import com.google.android.gms.maps.model.LatLng

/** Entry point of a route request: server key, then origin, destination and mode. */
object GoogleDirection {
    fun withServerKey(key: String) = Request(key)

    /** One route request; execute answers on the main thread as the library does. */
    class Request(val key: String) {
        private var origin: LatLng? = null
        private var destination: LatLng? = null
        private var mode = "driving"

        fun from(origin: LatLng) = apply { this.origin = origin }
        fun to(destination: LatLng) = apply { this.destination = destination }
        fun transportMode(mode: String) = apply { this.mode = mode }

        fun execute(callback: DirectionCallback) {
            val from = origin
            val to = destination
            Handler(Looper.getMainLooper()).post {
                if (from == null || to == null) {
                    callback.onDirectionFailure(IllegalArgumentException("origin and destination are required"))
                } else {
                    val points = ArrayList((0..STEPS).map {
                        val f = it.toDouble() / STEPS
                        LatLng(from.latitude + (to.latitude - from.latitude) * f, from.longitude + (to.longitude - from.longitude) * f)
                    })
                    callback.onDirectionSuccess(Direction("OK", listOf(Route(listOf(Leg(points))))), null)
                }
            }
        }
    }

    private const val STEPS = 10
}
