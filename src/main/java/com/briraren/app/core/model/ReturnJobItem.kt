/*
 * Presents a server Return, with its optional parent Mission, as a preparation job through
 * JobInterface. Its dates are shifted to the device's default time zone, its location comes from
 * the return's location id, and many members are fixed constants or null. Report data such as
 * damage reports, flags, notes, found items and end location sits in mutable fields that start
 * empty or false and are filled by callers. setEndLocation stores the location and ignores the
 * comment.
 */
package com.briraren.app.core.model

import android.content.Context
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.model.server.Mission
import com.briraren.app.core.model.server.Return
import com.briraren.app.core.model.server.VehicleLocation
import com.virtuo.preparators.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

data class ReturnJobItem(
    val linkedReturn: Return,
    val parentMission: Mission?,
) : JobInterface {
    override val interventionRef: String get() = linkedReturn.bookingId
    override val jobType: String get() = "preparation"
    override val jobLocation: JobInterface.JobLocation? get() = JobInterface.JobLocation(linkedReturn.locationId)
    override val fallbackLocation: JobInterface.JobLocation? get() = null
    override val plate: String? get() = linkedReturn.plate
    /**
     * Start is the return's to time and end is its processing deadline, both converted to the
     * device zone.
     */
    override val startDateTime: DateTime get() = linkedReturn.to.withZone(DateTimeZone.getDefault())
    override val endDateTime: DateTime
        get() = linkedReturn.shouldBeProcessedBefore.withZone(DateTimeZone.getDefault())
    override val carModel: String get() = linkedReturn.carmodelCode
    override val isCancelable: Boolean get() = false
    override val scheduledDate: DateTime? get() = linkedReturn.nextBookingStartAt?.withZone(DateTimeZone.getDefault())

    // Returns are always accepted; setting the status has no effect.
    override var jobStatus: JobInterface.Status
        get() = JobInterface.Status.ACCEPTED
        set(value) {}
    override val damages: List<Damage>? get() = null

    override var damageReports: List<InspectionStatusRequest> = ArrayList()
    override var isCarTooDamaged: Boolean = false
    override var noteToOps: String? = null
    override var isCarMissing: Boolean = false
    override var foundItems: List<FoundItem>? = null
    override var endVehicleLocation: VehicleLocation? = null
    override val capabilities: List<CapabilityType> get() = CapabilityType.preparationCapabilities

    // No completion date is kept for returns; setting it has no effect.
    override var jobCompletionDate: DateTime?
        get() = null
        set(value) {}
    override val sortOrder: Int get() = 0
    override val message: String? get() = parentMission?.note
    /**
     * canBeStarted decides when it is set, and key downloadability decides only when it is null.
     */
    override val isSelectable: Boolean get() = linkedReturn.canBeStarted ?: linkedReturn.isKeyDownloadable
    override val keyProvider: KeyProvider? get() = null
    override val key: String? get() = null

    override fun getTitle(context: Context): String = context.getString(R.string.mission_request)

    override fun setEndLocation(vehicleLocation: VehicleLocation, comment: String?) {
        endVehicleLocation = vehicleLocation
    }

    /**
     * Ignores both arguments and always returns false.
     */
    override fun updateInterventionData(id: Long, progress: Float): Boolean {
        // do nothing
        return false
    }
}
