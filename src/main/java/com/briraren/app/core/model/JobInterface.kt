/*
 * Defines the contract shared by every job type and adds defaults derived from its abstract
 * members. The id and short id come from interventionRef, locationId prefers jobLocation over
 * fallbackLocation, and activity and completion follow from jobStatus and jobCompletionDate.
 * Because it extends Serializable, jobs can be passed around as serialized values. The companion
 * turns a JobLocation into a location type or a display name. It prefers a non-blank address and
 * otherwise looks the location id up through Locations, and JobLocation itself builds a map
 * position and a readable place description.
 */
package com.briraren.app.core.model

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.manager.Locations
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.model.server.VehicleLocation
import com.virtuo.preparators.R
import org.joda.time.DateTime
import java.io.Serializable

/**
 * Unified job object
 *
 * Common model for the different kinds of jobs.
 */
interface JobInterface : Serializable {

    /**
     * The default body is empty, so a job type that doesn't override it ignores the feature
     * manager.
     */
    fun setupFeatures(featureManager: FeatureManager) {
    }

    val plate: String?

    /** The id the saved jobs are keyed by. */
    val id: String
        get() = interventionRef

    /**
     * A non-null date makes isCompleted true even when the status is not DONE.
     */
    var jobCompletionDate: DateTime?
    val jobLocation: JobLocation?
    val fallbackLocation: JobLocation?
    val locationId: String?
        get() = jobLocation?.locationId ?: fallbackLocation?.locationId
    val hasNoFallbackLocation: Boolean
        get() = fallbackLocation == null
    val isCarMissing: Boolean
    val isCarTooDamaged: Boolean
    val endVehicleLocation: VehicleLocation?
    var foundItems: List<FoundItem>?
    var noteToOps: String?
    val keyProvider: KeyProvider?
    var jobStatus: Status
    var damageReports: List<InspectionStatusRequest>
    val sortOrder: Int
    val isSelectable: Boolean

    val interventionRef: String
    fun setEndLocation(vehicleLocation: VehicleLocation, vehiclePosition: String?)
    val key: String?
    val startDateTime: DateTime
    val endDateTime: DateTime
    val scheduledDate: DateTime?

    val message: String?
    val damages: List<Damage>?
    fun updateInterventionData(mileage: Long, energy: Float): Boolean
    fun getTitle(context: Context): String
    val carModel: String?
    val capabilities: List<CapabilityType>

    /**
     * Takes the first four characters; a reference shorter than that is returned whole.
     */
    val shortId: String
        get() = interventionRef.take(4)
    val jobType: String
    /**
     * Every status except DECLINED and PENDING counts as active, so DONE and CANCELED jobs are
     * active here.
     */
    val isActive: Boolean
        get() = !(jobStatus == JobInterface.Status.DECLINED || jobStatus == JobInterface.Status.PENDING)
    val isCompleted: Boolean
        get() = jobStatus == JobInterface.Status.DONE || jobCompletionDate != null
    val isCancelable: Boolean

    /**
     * @return list of attributes not matching between the current and given job
     */
    fun compareWith(secondItem: JobInterface): List<String> {
        // Checks stop at the first mismatch, in the order class, status, plate, so the list holds
        // at most one entry; an empty list means the two jobs agree on all three.
        val differences = mutableListOf<String>()
        if (secondItem.javaClass != javaClass) {
            differences.add("class")
        } else if (jobStatus != secondItem.jobStatus) {
            differences.add("status")
        } else if (plate != secondItem.plate) {
            differences.add("plate")
        }
        return differences
    }

    companion object {
        /**
         * Two hours, in seconds: 2 × 60 × 60 = 7200.
         */
        const val URGENT_JOB_IF_NEXT_BOOKING_IN_LESS_THAN_SECONDS = 2 * 60 * 60

        /**
         * A non-blank address gives Address. Otherwise a non-blank location id that Locations
         * resolves to a parking gives a Station carrying that parking's name and slug. A null
         * location, blank fields or an unknown id give null.
         */
        fun getLocationType(
            jobLocation: JobLocation?,
            locations: Locations
        ): LocationType? {
            var locationType: LocationType? = null
            if (!jobLocation?.address.isNullOrBlank()) {
                locationType = LocationType.Address
            } else {
                locationType = jobLocation?.locationId
                    ?.takeUnless(String?::isNullOrBlank)
                    ?.let { ref ->
                        locations.findParking(ref)?.let { parking ->
                            LocationType.Station(
                                stationId = ref,
                                stationName = parking.name,
                                stationSlug = parking.slug
                            )
                        }
                    }
            }
            return locationType
        }

        /**
         * Prefers a non-blank address; an address of only spaces counts as blank and falls through
         * to the parking lookup by location id.
         */
        fun getParkingName(
            jobLocation: JobLocation?,
            locations: Locations
        ): String? {
            var name = if (!jobLocation?.address.isNullOrBlank()) {
                jobLocation?.address
            } else null
            if (name == null) {
                name = jobLocation?.locationId
                    ?.takeUnless(String?::isNullOrBlank)
                    ?.let { ref ->
                        locations.findParking(ref)?.name
                    }

            }
            // The parking's own name may be blank, and this turns it into null so callers never
            // get empty text.
            if (name.isNullOrBlank()) name = null
            return name
        }
    }

    data class JobLocation(
        val locationId: String? = null,
        val address: String? = null,
        val note: String? = null,
        private val latitude: Double? = null,
        private val longitude: Double? = null,
        private val vehicleLocation: VehicleLocation? = null,
        private val vehiclePosition: String? = null,
    ) {
        /**
         * A position exists only when both coordinates are present; a single coordinate gives
         * null.
         */
        val latLng: LatLng?
            get() = if (latitude != null && longitude != null) LatLng(
                latitude,
                longitude
            ) else null

        /**
         * The note comes first, then vehiclePosition; neither is checked for blankness, so an
         * empty note still wins. Otherwise each non-blank vehicleLocation field becomes "label
         * value", in the order terminal, parking, level, aisle, place, address, joined by ", ". If
         * every field is blank, the result is an empty string, not null.
         */
        fun describe(context: Context): String? {
            return note
                ?: vehiclePosition
                ?: (vehicleLocation?.run {
                    mapOf<String, String?>(
                        context.getString(R.string.parking_place_terminal) to terminal,
                        context.getString(R.string.parking_place_parking) to parking,
                        context.getString(R.string.parking_place_level) to level,
                        context.getString(R.string.parking_place_aisle) to aisle,
                        context.getString(R.string.parking_place) to place,
                        context.getString(R.string.address) to address
                    ).mapNotNull { (k, v) ->
                        if (v != null && v.isNotBlank()) "$k $v" else null
                    }.joinToString(", ")
                })
        }
    }

    enum class Status {
        PENDING,
        ACCEPTED,
        STARTED,
        DONE,
        DECLINED,
        CANCELED,
    }
}
