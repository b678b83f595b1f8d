/*
 * Groups a delivery zone's id, name, GeoJSON object, GeoJsonPolygonsContainer and Agglomeration
 * into one immutable data value.
 */
package com.briraren.app.core.model

import com.briraren.app.core.model.server.Agglomeration
import com.briraren.app.core.util.GeoJsonPolygonsContainer
import org.json.JSONObject

data class DeliveryZoneWrapper(
    val id: String,
    val name: String,
    val geoJson: JSONObject,
    val polygonsContainer: GeoJsonPolygonsContainer,
    val agglomeration: Agglomeration,
) {
    companion object {}
}
