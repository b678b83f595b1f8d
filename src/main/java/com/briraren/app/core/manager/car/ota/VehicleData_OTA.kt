/*
 * Converts the SDK's last vehicle data into the app's VehicleData, mapping units and wrapping GPS
 * fields in a Location.
 */
package com.briraren.app.core.manager.car.ota

import android.location.Location
import com.briraren.app.core.manager.car.MileageUnit
import com.briraren.app.core.manager.car.VehicleData
import com.callebex.sdk.csm.FuelUnit
import com.callebex.sdk.csm.OdometerUnit
import com.callebex.sdk.service.`object`.response.OtaLastVehicleData
import org.joda.time.DateTime

fun OtaLastVehicleData?.toVehicleData(): VehicleData? {
    val mileage = this?.mileage ?: 0f
    // A null receiver or a mileage of zero or less yields null, so the data counts only when
    // mileage is positive.
    return if (mileage > 0f) {
        val mileageUnit = when (this?.odometerUnit) {
            OdometerUnit.MILES -> MileageUnit.MILES
            else -> MileageUnit.KM
        }
        // Any fuel unit other than percentage or gallons, including null, maps to liters.
        val fuelUnit = when (this?.fuelUnit) {
            FuelUnit.PERCENTAGE -> com.briraren.app.core.manager.car.FuelUnit.PERCENTAGE
            FuelUnit.GALON -> com.briraren.app.core.manager.car.FuelUnit.GALLON
            else -> com.briraren.app.core.manager.car.FuelUnit.LITER
        }
        VehicleData(
            odometerUnit = mileageUnit,
            mileageCurrent = mileage,
            fuelUnit = fuelUnit,
            energyCurrent = this?.energyLevel ?: 0f,
            lastCapturedDate = this?.let { t -> DateTime(t.lastCaptureDate.time) },
            location = this?.let { t ->
                Location("otaProvider").apply {
                    // Missing GPS coordinates become 0.0 and a missing GPS date becomes time 0, so
                    // a Location is always built when data exists.
                    latitude = t.gpsLatitude?.toDouble() ?: 0.0
                    longitude = t.gpsLongitude?.toDouble() ?: 0.0
                    accuracy = t.sdkGpsAccuracy
                    time = t.lastGpsCaptureDate?.time ?: 0
                }
            }
        )
    } else {
        null
    }
}
