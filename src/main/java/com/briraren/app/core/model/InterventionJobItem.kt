/*
 * Wraps a return, an optional parent mission and an intervention so that a preparation can be
 * handled as a generic job. Most read-only members are worked out again on each access from the
 * wrapped return and intervention. Status, completion date, car flags, notes, found items, damage
 * reports, end location and checklist are held here as mutable local state. Meter readings go back
 * into the wrapped intervention through updateInterventionData, and equality looks only at the
 * constructor data.
 */
package com.briraren.app.core.model

import android.content.Context
import com.briraren.app.core.model.server.ChecklistItem
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.model.server.Intervention
import com.briraren.app.core.model.server.Mission
import com.briraren.app.core.model.server.Return
import com.briraren.app.core.model.server.VehicleLocation
import com.virtuo.preparators.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The status argument only seeds jobStatus and is not kept as a property of its own.
 */
class InterventionJobItem(
    val linkedReturn: Return,
    private val parentMission: Mission?,
    val intervention: Intervention,

    override var jobCompletionDate: DateTime? = null,
    status: JobInterface.Status = JobInterface.Status.ACCEPTED
) :
    JobInterface {

    override var jobStatus: JobInterface.Status = status
    override val plate: String?
        get() = linkedReturn.plate

    /**
     * Overrides the interface default and uses the first four characters of the booking id, not of
     * interventionRef; a shorter booking id is returned whole.
     */
    override val shortId: String
        get() = linkedReturn.bookingId.take(4)

    /**
     * A new JobLocation is built on every read, and a non-null vehiclePositionDetails wins over
     * the plain vehicleLocation.
     */
    override val jobLocation: JobInterface.JobLocation
        get() = JobInterface.JobLocation(
            locationId = linkedReturn.locationId,
            vehiclePosition = intervention.vehiclePosition,
            vehicleLocation = intervention.vehiclePositionDetails
                ?: intervention.vehicleLocation
        )
    /**
     * With no fallback, hasNoFallbackLocation is always true for this type and locationId depends
     * on jobLocation alone.
     */
    override val fallbackLocation: JobInterface.JobLocation?
        get() = null

    override var isCarMissing: Boolean = false
    override var isCarTooDamaged: Boolean = false
    /**
     * Only setEndLocation can change this from outside the class.
     */
    override var endVehicleLocation: VehicleLocation? = null
        private set

    var isChecklistDone: Boolean = false
    /**
     * An empty list means no local override, and the checklist getter then falls back to the
     * intervention's list.
     */
    private var interventionChecklist: List<ChecklistItem> = emptyList()

    override var noteToOps: String? = null

    override var foundItems: List<FoundItem>? = null

    /**
     * Starts as an empty mutable list, but callers see it as a read-only List and replace it
     * through the setter.
     */
    override var damageReports: List<InspectionStatusRequest> = mutableListOf()

    override val isSelectable: Boolean
        get() = true

    override val isCancelable: Boolean
        get() = false

    override val sortOrder: Int
        get() = 0

    override val jobType: String
        get() = "preparation"

    override fun getTitle(context: Context): String {
        return context.getString(R.string.mission_request)
    }

    override val interventionRef: String
        get() = intervention.id

    override val keyProvider: KeyProvider?
        get() = intervention.vehicleBoxProvider

    override fun setEndLocation(vehicleLocation: VehicleLocation, vehiclePosition: String?) {
        endVehicleLocation = vehicleLocation
    }

    override val key: String
        get() = intervention.key

    /**
     * Only the display zone changes to the device default; the instant stays the same.
     */
    override val startDateTime: DateTime
        get() = linkedReturn.returnedAt.withZone(DateTimeZone.getDefault())

    override val endDateTime: DateTime
        get() = linkedReturn.shouldBeProcessedBefore.withZone(DateTimeZone.getDefault())

    override val message: String?
        get() = parentMission?.note

    /**
     * Start mileage, mileage and energy are filled only while unset (zero or below), and the
     * current mileage always follows the reading. The result is true if any field changed.
     * Example: start 0, mileage 1200, energy 0.5, current 1000, then a call with 1300 and 0.8 sets
     * start and current to 1300, keeps 1200 and 0.5, and returns true; the same call again returns
     * false.
     */
    override fun updateInterventionData(mileage: Long, energy: Float): Boolean {
        var shouldNotify = false
        if (intervention.mileageStart <= 0 && intervention.mileageStart != mileage) {
            intervention.mileageStart = mileage
            shouldNotify = true
        }
        if (intervention.mileage <= 0 && intervention.mileage != mileage) {
            intervention.mileage = mileage
            shouldNotify = true
        }
        if (intervention.energy <= 0.0f && intervention.energy != energy) {
            intervention.energy = energy
            shouldNotify = true
        }
        if (intervention.mileageCurrent != mileage) {
            intervention.mileageCurrent = mileage
            shouldNotify = true
        }
        return shouldNotify
    }

    override val scheduledDate: DateTime?
        get() = linkedReturn.nextBookingStartAt

    override val damages: List<Damage>
        get() = intervention.damages

    override val carModel: String
        get() = linkedReturn.carmodelCode

    override val capabilities: List<CapabilityType>
        get() = CapabilityType.preparationCapabilities

    val damageStatus: String?
        get() {
            // Too damaged takes precedence when both flags are set, and null means neither flag is
            // set.
            return if (isCarTooDamaged) "too_damaged" else if (isCarMissing) "missing" else null
        }

    var checklist: List<ChecklistItem>
        get() {
            // A non-empty local list overrides the intervention's list, so assigning an empty list
            // restores the intervention's checklist.
            return interventionChecklist.ifEmpty {
                intervention.checkList
            }
        }
        set(value) {
            interventionChecklist = value
        }

    /**
     * Car flags, notes, found items, damage reports, end location and checklist are ignored, so
     * items that differ only in these fields compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InterventionJobItem) return false
        if (linkedReturn != other.linkedReturn) return false
        if (parentMission != other.parentMission) return false
        if (intervention != other.intervention) return false
        if (jobCompletionDate != other.jobCompletionDate) return false
        if (jobStatus != other.jobStatus) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same five fields as equals, so equal items hash alike; changing the status or
        // completion date changes the hash.
        var result = linkedReturn.hashCode()
        result = 31 * result + (parentMission?.hashCode() ?: 0)
        result = 31 * result + intervention.hashCode()
        result = 31 * result + (jobCompletionDate?.hashCode() ?: 0)
        result = 31 * result + jobStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "InterventionJobItem(" +
                "linkedReturn=$linkedReturn, " +
                "parentMission=$parentMission, " +
                "intervention=$intervention, " +
                "jobCompletionDate=$jobCompletionDate, " +
                "jobStatus=$jobStatus" +
                ")"
    }
}
