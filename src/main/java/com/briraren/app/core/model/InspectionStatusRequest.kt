/*
 * Models the inspection report sent for either an intervention or a convoy, with Gson wire names
 * on the fields, and passable between Android components as Parcelable or Serializable. The nested
 * Builder does the building. Its constructor picks the job stage from which identifier is present
 * and whether the convoy already has damage reports. Setters collect optional data, and build
 * derives mileage and energy differences from optional start readings. The companion either reuses
 * a convoy's first stored report with a fresh time and found items, or starts a builder for an
 * intervention.
 */
package com.briraren.app.core.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.briraren.app.core.model.server.ChecklistItem
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.model.server.VehicleLocation
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime
import java.io.Serializable

/**
 * Properties without SerializedName, such as damages and version, go out under Gson's default
 * naming, which is the Kotlin property name.
 */
@Parcelize
data class InspectionStatusRequest internal constructor(
    @SerializedName("intervention_id")
    private val intervention_id: String?,
    @SerializedName("convoy_id")
    private val convoy_id: String?,
    @SerializedName("stage")
    val jobStage: JobStage,
    @SerializedName("status")
    private val jobStatus: String?,
    @SerializedName("mileage")
    private val mileage: Long?,
    @SerializedName("mileage_diff")
    private val mileageDiff: Long?,
    @SerializedName("mileage_start")
    private val mileageStart: Long?,
    @SerializedName("energy")
    private val energy: Float?,
    @SerializedName("energy_diff")
    private val energyDiff: Float?,
    @SerializedName("energy_start")
    private val energyStart: Float?,
    @SerializedName("event_at")
    val eventAt: DateTime,
    val damages: List<Damage>?,
    @SerializedName("founditems")
    val foundItems: List<FoundItem>?,
    @SerializedName("vehicle_status")
    private val vehicleStatus: String?,
    @SerializedName("checklist_answers")
    private val checklistAnswers: List<ChecklistItem>?,
    @SerializedName("note")
    private val noteToOps: String?,
    @SerializedName("device_id")
    private val deviceId: String?,
    @SerializedName("vehicle_position_details")
    private val vehicleLocation: VehicleLocation?,
    private val version: Int,
) : Parcelable, Serializable {

    /**
     * Use this method when you need an ID for this inspection history.
     *
     * @return interventionId, or convoyId when there is no interventionId.
     */
    val interventionOrConvoyId: String
        get() = intervention_id ?: convoy_id!!

    /**
     * Gson writes each stage as its SerializedName string; UNKNOWN has none, so it goes out as the
     * constant name itself.
     */
    @Parcelize
    enum class JobStage : Parcelable {
        @SerializedName("start-convoy")
        CONVOY_CHECKIN,

        @SerializedName("end-convoy")
        CONVOY_CHECKOUT,

        @SerializedName("after-rental")
        MISSION_ENDED,
        UNKNOWN,
        ;
    }

    /**
     * The stage is fixed once, at construction: an intervention id wins even if a convoy is also
     * given. A convoy whose damageReports is null or empty yields CONVOY_CHECKIN; a convoy with at
     * least one report yields CONVOY_CHECKOUT. Neither gives UNKNOWN.
     */
    class Builder internal constructor(convoy: Convoy?, private val interventionId: String?) {
        private val convoyId = convoy?.identifier
        private val jobStage = when {
            interventionId != null -> JobStage.MISSION_ENDED
            convoy != null -> {
                if (convoy.damageReports.isNullOrEmpty()) JobStage.CONVOY_CHECKIN else JobStage.CONVOY_CHECKOUT
            }
            else -> JobStage.UNKNOWN
        }
        /**
         * Defaults to the moment the builder was created unless setEventAt replaces it.
         */
        private var eventAt = DateTime()
        private var damages: List<Damage>? = null
        private var foundItems: List<FoundItem>? = null
        private var mileageStart: Long? = null
        private var energyStart: Float? = null
        private var vehicleStatus: String? = null
        private var checklist: List<ChecklistItem>? = null
        private var noteToOps: String? = null
        private var deviceId: String? = null
        private var vehicleLocation: VehicleLocation? = null

        fun setDamages(damages: List<Damage>?): Builder {
            this.damages = damages
            return this
        }

        fun setEventAt(eventAt: DateTime): Builder {
            this.eventAt = eventAt
            return this
        }

        fun setFoundItems(foundItems: List<FoundItem>?): Builder {
            this.foundItems = foundItems
            return this
        }

        fun setVehicleStatus(vehicleStatus: String?): Builder {
            this.vehicleStatus = vehicleStatus
            return this
        }

        fun setChecklist(checklist: List<ChecklistItem>?): Builder {
            this.checklist = checklist
            return this
        }

        fun setNoteToOps(noteToOps: String?): Builder {
            this.noteToOps = noteToOps
            return this
        }

        fun setDeviceId(deviceId: String?): Builder {
            this.deviceId = deviceId
            return this
        }

        fun setVehicleLocation(vehicleLocation: VehicleLocation?): Builder {
            this.vehicleLocation = vehicleLocation
            return this
        }

        /**
         * Without this call both start values stay null, so build sends no mileage or energy
         * difference.
         */
        fun setStart(mileageStart: Long, energyStart: Float): Builder {
            this.mileageStart = mileageStart
            this.energyStart = energyStart
            return this
        }

        /**
         * Returns null when both identifiers are null or blank. Each difference needs a start
         * value and an end above zero. For example, start 12000 and end 12350 give mileageDiff
         * 350, while end 0 sends mileage 0 with no diff. Energy follows the same rule with floats.
         * jobStatus is always null and version is always 1.
         */
        fun build(mileageEnd: Long, energyEnd: Float): InspectionStatusRequest? {
            if (interventionId.isNullOrBlank() && convoyId.isNullOrBlank()) return null
            return InspectionStatusRequest(
                intervention_id = interventionId,
                convoy_id = convoyId,
                jobStage = jobStage,
                jobStatus = null,
                mileage = mileageEnd,
                mileageDiff = mileageStart?.takeIf { mileageEnd > 0 }?.let { mileageEnd - it },
                mileageStart = mileageStart,
                energy = energyEnd,
                energyDiff = energyStart?.takeIf { energyEnd > 0f }?.let { energyEnd - it },
                energyStart = energyStart,
                eventAt = eventAt,
                damages = damages,
                foundItems = foundItems,
                vehicleStatus = vehicleStatus,
                version = 1,
                checklistAnswers = checklist,
                noteToOps = noteToOps,
                deviceId = deviceId,
                vehicleLocation = vehicleLocation
            )
        }

        companion object {
            /**
             * The argument is cast to Convoy, so any other JobInterface throws ClassCastException.
             * A convoy without foundItems yields null. If a stored report exists, its copy keeps
             * stage, readings and ids, but takes the current time, drops damages and carries the
             * new found items. Otherwise the list is empty, so the fresh builder's stage is
             * CONVOY_CHECKIN, and its diffs are null because setStart is never called.
             */
            fun fromJobInterface(ji: JobInterface): InspectionStatusRequest? {
                val convoy = ji as Convoy
                val foundItems = convoy.foundItems ?: return null
                // Reuse the first known request of the convoy when there is one
                return convoy.damageReports.firstOrNull()?.copy(
                    eventAt = DateTime(),
                    damages = null,
                    foundItems = foundItems
                ) ?: Builder(convoy, null).setEventAt(DateTime())
                    .setFoundItems(foundItems)
                    .build(convoy.getMileage(), convoy.getEnergy())
            }

            /**
             * A missing intervention or id becomes an empty string. That still selects
             * MISSION_ENDED, but build then returns null, since convoyId is also null.
             */
            fun forIntervention(item: InterventionJobItem) = Builder(
                convoy = null,
                interventionId = item.intervention?.id ?: ""
            )
        }
    }
}
