/*
 * Convoy models a job that moves a vehicle from a pickup place to a drop-off place. It is read
 * from JSON by Gson and exposed to the rest of the app through JobInterface. Server fields are
 * mapped to interface properties: the raw status enum is translated both ways to
 * JobInterface.Status, and the raw category string is resolved to Category, which chooses the
 * title, the capabilities and how the end time is computed. setupFeatures should run before
 * endDateTime is read, or the 6-hour default window applies. Mutable state covers status, start
 * mileage and energy, end location, notes, badge number and completion date.
 */
package com.briraren.app.core.model.server

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.model.CapabilityType
import com.briraren.app.core.model.FoundItem
import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.model.RemoteConfiguration
import com.virtuo.preparators.R
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Properties without SerializedName are matched to JSON keys by their own names, so renaming one
 * changes the key it reads.
 */
data class Convoy(override val id: String,
                  private val vehicle_code: String,
                  override var key: String?,
                  private val vehicle_box_provider: KeyProvider?,
                  private val from_location_id: String?,
                  private val to_location_id: String?,
                  private val to_agglomeration_id: String?,
                  private var status: Status,
                  @SerializedName("vehicle_position") private val startVehiclePosition: String?,
                  private var mileage: Long,
                  private var mileage_start: Long,
                  private var energy: Float,
                  private var energy_start: Float,
                  private val to_do_before: DateTime?,
                  private val to_do_after: DateTime?,
                  private val key_available_at: DateTime,
                  private val from_address: String?,
                  private val from_latitude: Double?,
                  private val from_longitude: Double?,
                  private val to_address: String?,
                  private val to_latitude: Double?,
                  private val to_longitude: Double?,
                  @SerializedName("from_vehicle_position") private val fromVehiclePosition: String?,
                  @SerializedName("to_vehicle_position") private val toVehiclePosition: String?,
                  private val category : String,
                  private val description: String?,
                  override val damages: List<Damage>?,
                  @SerializedName("pickup_additional_note") private val pickupAdditionalNote: String?,
                  private var dropOffAdditionalNote: String?,
                  override val plate: String,
                  @SerializedName("can_be_started") private val canBeStarted: Boolean?,
               ): Serializable, JobInterface {
    override var isCarMissing: Boolean = false
        private set
    override var isCarTooDamaged: Boolean = false
        private set
    // Only setEndLocation assigns this.
    override var endVehicleLocation: VehicleLocation? = null
        private set

    // A plain flag written by setLaunchedMeetProcess and read by isLaunchedMeetProcess; nothing
    // else in this class depends on it.
    private var launchedMeetProcess: Boolean = false
    // isCancelable depends on this being non-blank.
    private var badgeNumber: String? = null

    override var foundItems: List<FoundItem>? = null

    companion object {
        const val CHECKIN_STATUS = 0
        const val CHECKOUT_STATUS = 1
    }

    // Replaces the 6-hour default with a remote value. toInt truncates the Long, so values outside
    // the Int range wrap.
    override fun setupFeatures(featureManager : FeatureManager) {
        maximumTimeFrameForEndInSeconds = featureManager.getLongValue(RemoteConfiguration.LongValue.ConvoyFromToDiffInSeconds).toInt()
    }

    // Prefers to_do_after and falls back to key_available_at. withZone only changes the display
    // zone, not the instant.
    override val startDateTime: DateTime get() { return (to_do_after ?: key_available_at).withZone(DateTimeZone.getDefault()) }
    override val endDateTime: DateTime get() {
        // FROM_AIRPORT and COLLECTION ignore to_do_before and always end at start plus the window,
        // e.g. a 10:00 start with the default 21600 s ends at 16:00. Other categories use
        // to_do_before and fall back to the same sum only when it is null.
        return if (categoryType == Category.FROM_AIRPORT || categoryType == Category.COLLECTION) {
            startDateTime.plusSeconds(maximumTimeFrameForEndInSeconds).withZone(DateTimeZone.getDefault())
        } else {
            (to_do_before ?: startDateTime.plusSeconds(maximumTimeFrameForEndInSeconds)).withZone(DateTimeZone.getDefault())
        }
    }
    override val sortOrder: Int get() { return 0 }

    // Pickup side of the job. A blank address becomes null, and the vehicle position prefers
    // from_vehicle_position over vehicle_position.
    override val jobLocation: JobInterface.JobLocation get() = JobInterface.JobLocation(
        locationId = from_location_id,
        address = from_address?.takeIf { it.isNotBlank() },
        note = pickupAdditionalNote,
        latitude = from_latitude,
        longitude = from_longitude,
        vehiclePosition = fromVehiclePosition ?: startVehiclePosition
    )

    // Drop-off side. Unlike jobLocation it carries no note, and its position has no fallback.
    override val fallbackLocation: JobInterface.JobLocation get() = JobInterface.JobLocation(
        locationId = to_location_id,
        address = to_address?.takeIf { it.isNotBlank() },
        latitude = to_latitude,
        longitude = to_longitude,
        vehiclePosition = toVehiclePosition
    )

    override val carModel: String? get() { return vehicle_code }
    // The argument is ignored; the key is always set to null.
    fun clearKey(value: String?) { key = null }
    fun getEnergy(): Float { return energy }
    fun getMileage(): Long { return mileage }
    // The mapping is one-to-one in both directions, ENDED corresponding to DONE, so a write
    // followed by a read returns the same value. Both when blocks are exhaustive, so a new
    // constant in either enum must be added here.
    override var jobStatus: JobInterface.Status
        get() = when(status) {
            Status.PENDING -> JobInterface.Status.PENDING
            Status.ACCEPTED -> JobInterface.Status.ACCEPTED
            Status.STARTED -> JobInterface.Status.STARTED
            Status.ENDED -> JobInterface.Status.DONE
            Status.CANCELED -> JobInterface.Status.CANCELED
            Status.DECLINED -> JobInterface.Status.DECLINED
        }
        set(value) {
        status =  when(value) {
            JobInterface.Status.PENDING -> Status.PENDING
            JobInterface.Status.ACCEPTED -> Status.ACCEPTED
            JobInterface.Status.STARTED -> Status.STARTED
            JobInterface.Status.DONE -> Status.ENDED
            JobInterface.Status.CANCELED -> Status.CANCELED
            JobInterface.Status.DECLINED -> Status.DECLINED
        }
    }

    fun setBadgeNumber(value: String?) {
        badgeNumber = value
    }
    fun getMileageStart(): Long { return mileage_start }
    // A null note keeps the previous drop-off note instead of clearing it.
    override fun setEndLocation(vehicleLocation: VehicleLocation, value: String?) {
        endVehicleLocation = vehicleLocation
        value?.let { dropOffAdditionalNote = it }
    }

    fun getEnergyStart(): Float { return energy_start }
    // Records the start readings only once, while mileage_start is zero or negative. For example,
    // with mileage_start 0, a call with 12000 stores it and returns true; a later call with 12500
    // changes nothing and returns false. The current energy_start plays no part in the check.
    override fun updateInterventionData(mileageStart: Long, energyStart: Float): Boolean {
        return if (mileage_start <= 0) {
            energy_start = energyStart
            mileage_start = mileageStart
            true
        } else false
    }

    override fun getTitle(context: Context): String {
        // Unknown category codes already resolve to OTHER, so every stored string yields a title.
        return context.getString(when(categoryType) {
            Category.REPAIR -> R.string.category_repair
            Category.REFUELING -> R.string.category_refueling
            Category.TANK_YOU -> R.string.category_tank_you
            Category.FROM_AIRPORT -> R.string.category_from_airport
            Category.TO_AIRPORT -> R.string.category_to_airport
            Category.CHANGE_LOCATION -> R.string.category_change_location
            Category.FLEET_RETURN -> R.string.category_fleet_return
            Category.DELIVERY -> R.string.category_delivery
            Category.COLLECTION -> R.string.category_collection
            Category.OTHER -> R.string.category_other
        })
    }
    // A null canBeStarted counts as false. A job that is already started stays selectable
    // regardless.
    override val isSelectable: Boolean get() = canBeStarted == true || status == Status.STARTED
    // Becomes true only after setBadgeNumber has stored a non-blank value.
    override val isCancelable: Boolean get() = !badgeNumber.isNullOrBlank()
    override val scheduledDate: DateTime? get() = null

    // Resolved from the raw string on every access; nothing is cached.
    val categoryType : Category get() = Category.fromCode(category)

    override val interventionRef: String get() = id
    /** The convoy's id, under the name the convoy services use. */
    val identifier: String get() = id
    fun getStatus(): Status { return status }


    override val keyProvider: KeyProvider? get() { return vehicle_box_provider }
    override val jobType: String get() { return "convoy" }
    // REPAIR jobs get the garage set of capabilities, and every other category gets the standard
    // convoy set.
    override val capabilities: List<CapabilityType> get() =
            if (categoryType == Category.REPAIR)
                CapabilityType.garageConvoyCapabilities
            else
                CapabilityType.convoyCapabilities

    // These three use the default implementations from JobInterface.
    override val isCompleted: Boolean
        get() = super<JobInterface>.isCompleted
    override val isActive: Boolean get() = super<JobInterface>.isActive
    override val hasNoFallbackLocation: Boolean
        get() = super<JobInterface>.hasNoFallbackLocation

    // Starts empty and is replaced by assignment.
    override var damageReports: List<InspectionStatusRequest> = mutableListOf()

    // Stored as given; jobCompletionDate returns it in the device zone.
    private var completedAt: DateTime? = null

    override var jobCompletionDate: DateTime?
        get() = completedAt?.withZone(DateTimeZone.getDefault())
        set(value) { completedAt = value }

    fun getDropOffAdditionalNote(): String? { return dropOffAdditionalNote }

    override var noteToOps: String? = null

    override val message: String? get() { return description }

    // 21600 seconds, used by endDateTime until setupFeatures overrides it.
    private var maximumTimeFrameForEndInSeconds: Int = 6 * 60 * 60 // 6 hours

    fun setLaunchedMeetProcess(value: Boolean) { launchedMeetProcess = value }

    // Status values arrive as lowercase strings in JSON.
    enum class Status { @SerializedName("pending") PENDING, @SerializedName("accepted") ACCEPTED, @SerializedName("started") STARTED, @SerializedName("ended") ENDED, @SerializedName("canceled") CANCELED, @SerializedName("declined") DECLINED }

    fun getToAgglomerationId(): String? {
        return to_agglomeration_id
    }

    fun isLaunchedMeetProcess(): Boolean {
        return launchedMeetProcess
    }

    // Each code repeats its SerializedName value, so fromCode and Gson accept the same strings.
    enum class Category(private val code: String) {
        @SerializedName("refueling") REFUELING("refueling"),
        @SerializedName("tank_you") TANK_YOU("tank_you"),
        @SerializedName("from_airport") FROM_AIRPORT("from_airport"),
        @SerializedName("to_airport") TO_AIRPORT("to_airport"),
        @SerializedName("repair") REPAIR("repair"),
        @SerializedName("change_location") CHANGE_LOCATION("change_location"),
        @SerializedName("fleet_return") FLEET_RETURN("fleet_return"),
        @SerializedName("collection") COLLECTION("collection"),
        @SerializedName("delivery") DELIVERY("delivery"),
        @SerializedName("other") OTHER("other");

        /**
         * Matching is exact and case-sensitive, so "Repair" resolves to OTHER.
         */
        companion object {
            // Unknown codes fall back to OTHER
            fun fromCode(code: String): Category = values().firstOrNull { it.code == code } ?: OTHER
        }
    }
}
