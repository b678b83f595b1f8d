package com.briraren.app.core.util

import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.data.geojson.GeoJsonPolygon

data class GeoJsonPolygonsContainer(
	val deliveryZone: String,
	val polygons: List<GeoJsonPolygon> // Regroup polygon under a single Object
) {

	/**
	 * Excluded from serialization and recomputed in init.
	 */
	@Transient
	val latLngBounds: LatLngBounds

	/**
	 * Holes lie inside the outer ring, so they never widen the bounds. The build fails if the
	 * polygons supply no points.
	 */
	init {
		val builder = LatLngBounds.builder()
		for (polygon in polygons) {
			// Take only the outer linear ring
			val coordinates = polygon.outerBoundaryCoordinates
			for (point in coordinates) {
				builder.include(point)
			}
		}
		latLngBounds = builder.build()
	}
}
