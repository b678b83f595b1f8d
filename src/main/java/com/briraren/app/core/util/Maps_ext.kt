/*
 * Turns a GeoJSON object into a flat list of polygons. Features with no geometry are dropped,
 * plain Polygons are kept, and each MultiPolygon is split into its own polygons.
 */
package com.briraren.app.core.util

import com.google.maps.android.data.geojson.GeoJsonMultiPolygon
import com.google.maps.android.data.geojson.GeoJsonParser
import com.google.maps.android.data.geojson.GeoJsonPolygon
import org.json.JSONObject

/**
 * Parse Polygons and MultiPolygons geoJson features into Polygons.
 */
fun parseGeoJsonPolygons(json: JSONObject): List<GeoJsonPolygon> {
	val features = GeoJsonParser(json).features
	val type1Geometries = features.map { it.geometry }
		.filterNotNull()
	val polygons =
		type1Geometries.filterIsInstance<GeoJsonPolygon>()
	val multiPolygons =
		type1Geometries.filterIsInstance<GeoJsonMultiPolygon>()
	VLog.error("polygonSize=${polygons.size} multiPolygonSize=${multiPolygons.size}")
	// Split each MultiPolygon into its Polygons
	val multiPolygonsToPolygons =
		multiPolygons.map { multiPolygon ->
			multiPolygon.polygons
		}
	// Plain polygons come first, then the MultiPolygon members in feature order. For example, 2
	// Polygons and one MultiPolygon of 3 give 5. Other geometry types, such as points, are left
	// out.
	return polygons + multiPolygonsToPolygons.flatten()
}
