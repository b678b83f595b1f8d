/*
 * Maps each of four damage zones to the vehicle's exploded-view report image URL for that side.
 */
package com.briraren.app.core.model.server

import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.briraren.app.core.model.server.Vehicle.VehicleImages.VehicleImageType

/**
 * Entries keep the order Right, Front, Rear, Left, and any value may be null, as the map's type
 * allows.
 */
fun Vehicle.getDamageImages(): Map<DamageGlobalZone, String?> = mapOf(
    Pair(DamageGlobalZone.Right, this.findImageUrl(VehicleImageType.ReportExplodedRight)),
    Pair(DamageGlobalZone.Front, this.findImageUrl(VehicleImageType.ReportExplodedFront)),
    Pair(DamageGlobalZone.Rear, this.findImageUrl(VehicleImageType.ReportExplodedRear)),
    Pair(DamageGlobalZone.Left, this.findImageUrl(VehicleImageType.ReportExplodedLeft))
)
