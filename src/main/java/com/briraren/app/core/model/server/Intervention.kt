/*
 * Holds one intervention as a Serializable data class whose snake_case properties mirror the
 * server fields. It adds camelCase accessors over some of them and two properties kept outside the
 * constructor, and it defines the status strings missing and too_damaged.
 */
package com.briraren.app.core.model.server

import com.briraren.app.core.model.KeyProvider
import org.joda.time.DateTime
import java.io.Serializable

/**
 * Every property is a var with a default, so an instance can be built with no arguments and filled
 * in field by field. id, location_id and key start as empty strings rather than null.
 */
data class Intervention(
    var created_at: DateTime? = null,
    var processed: Boolean = false,
    var vehicle_position: String? = null,
    var vehicle_position_details: VehicleLocation? = null,
    var vehicle_location: VehicleLocation? = null,
    var location_id: String = "",
    var duration: Long = 0,
    var note: String? = null,
    var id: String = "",
    var vehicle_code: String? = null,
    var plate: String? = null,
    var damages: ArrayList<Damage> = arrayListOf(),
    var key: String = "",
    var vehicle_box_provider: KeyProvider? = null,
    var mileage: Long = 0,
    var mileageCurrent: Long = 0,
    var mileage_start: Long = 0,
    var energy: Float = 0.0f,
    var energy_start: Float = 0.0f,
    var missionrequest_id: String? = null,
    var booking_id: String? = null,
) : Serializable {
    // The camelCase names InterventionJobItem reads; the JSON keeps the snake_case ones.
    var mileageStart: Long
        get() = mileage_start
        set(value) { mileage_start = value }
    /**
     * These read-only views have no setter, unlike mileageStart, so writes must go through the
     * snake_case property.
     */
    val vehiclePosition: String? get() = vehicle_position
    val vehiclePositionDetails: VehicleLocation? get() = vehicle_position_details
    val vehicleLocation: VehicleLocation? get() = vehicle_location
    val vehicleBoxProvider: KeyProvider? get() = vehicle_box_provider
    // Kept out of the constructor so they take no part in equals, hashCode and toString
    var checkList: ArrayList<ChecklistItem> = arrayListOf()
    /**
     * Being plain fields, these are still carried by Java serialization even though equals ignores
     * them.
     */
    var missionId: String? = null

    companion object
    {
        // Fixed status strings; as const val they can serve as when branches or annotation
        // arguments.
        const val STATUS_MISSING      = "missing"
        const val STATUS_TOO_DAMAGED  = "too_damaged"
    }
}
