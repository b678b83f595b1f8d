/*
 * Snapshot of vehicle readings; lastCapturedDate and location are plain parameters, not kept as
 * properties.
 */
package com.briraren.app.core.manager.car

import android.location.Location
import org.joda.time.DateTime

class VehicleData(
    val odometerUnit: MileageUnit,
    val mileageCurrent: Float,
    val fuelUnit: FuelUnit,
    val energyCurrent: Float,
    lastCapturedDate: DateTime?,
    location: Location?
)
