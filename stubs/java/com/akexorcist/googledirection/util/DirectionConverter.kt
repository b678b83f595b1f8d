// Stand-in for the googledirection library: turns route points into a map polyline.
package com.akexorcist.googledirection.util

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions

/** Builds the polyline of a route leg (width in dp, colour as an ARGB int). */
object DirectionConverter {
    fun createPolyline(context: Context, points: ArrayList<LatLng>, width: Int, color: Int): PolylineOptions =
        PolylineOptions().addAll(points).width(width * context.resources.displayMetrics.density).color(color)
}
