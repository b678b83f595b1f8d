/*
 * Models a preparation mission from the server and presents it through JobInterface. Its raw
 * fields stay private. jobStatus takes the server status first and falls back to acceptance
 * progress, while most other job members return fixed values. equals and hashCode cover every
 * constructor field. writeToParcel and CREATOR must handle the same fields in the same order.
 */
package com.briraren.app.core.model.server

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.briraren.app.core.model.CapabilityType
import com.briraren.app.core.model.FoundItem
import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.KeyProvider
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import kotlin.math.min

/**
 * Parcelable is implemented by hand, and the companion object named CREATOR serves as its
 * Parcelable.Creator.
 */
@SuppressLint("ParcelCreator")
data class Mission(
    override val id: String,
    private val rental_ids: List<String>,
    private val location_id: String,
    private val from: DateTime,
    private val to: DateTime,
    private var status: Status?,
    private val limited_at: DateTime?,
    private val acceptance: Acceptance?,
    val note: String?,
    private val max_vehicle_count_per_mission: Int,
    private val has_fixedpreparator: Boolean,
) : Parcelable, JobInterface {
    /**
     * The SerializedName values are the lowercase strings Gson maps to these constants, while
     * parceling uses the constant names instead.
     */
    enum class Status {
        @SerializedName("pending")   PENDING,
        @SerializedName("accepted")  ACCEPTED,
        @SerializedName("done")      DONE,
        @SerializedName("canceled")  CANCELED,
        @SerializedName("irrelevant")IRRELEVANT,
        @SerializedName("declined")  DECLINED,
        ;

        /**
         * IRRELEVANT has no job status of its own and shows as PENDING.
         */
        fun toJobStatus() = when (this) {
            ACCEPTED -> JobInterface.Status.ACCEPTED
            DONE -> JobInterface.Status.DONE
            DECLINED -> JobInterface.Status.DECLINED
            CANCELED -> JobInterface.Status.CANCELED
            IRRELEVANT,
            PENDING -> JobInterface.Status.PENDING
        }
    }

    override val jobType get() = "preparation"
    override val key: String?
        get() = null
    override fun getTitle(context: Context): String = "Preparation"

    override val jobLocation: JobInterface.JobLocation
        get() = JobInterface.JobLocation(location_id, note = note)

    val hasFixedPreparator: Boolean
        get() = has_fixedpreparator

    val missionStatus: Status?
        get() = status


    /**
     * Preparation flow / data
     */

    override var jobStatus: JobInterface.Status
        get() = status?.toJobStatus() ?: acceptance?.let {
            // This is reached only when status is null: interventionDone gives DONE,
            // doneInterventionCount 2 gives STARTED and 0 gives ACCEPTED, and with no acceptance
            // the result is PENDING.
            if (it.interventionDone) {
                JobInterface.Status.DONE
            } else {
                if (it.doneInterventionCount > 0) {
                    JobInterface.Status.STARTED
                } else {
                    JobInterface.Status.ACCEPTED
                }
            }
        } ?: Status.PENDING.toJobStatus()
        set(value) {
            // Writing always leaves a non-null status, so later reads ignore acceptance; STARTED
            // has no server counterpart and is stored as ACCEPTED, so setting STARTED reads back
            // as ACCEPTED.
            status = when (value) {
                JobInterface.Status.PENDING              -> Status.PENDING
                JobInterface.Status.STARTED,
                JobInterface.Status.ACCEPTED             -> Status.ACCEPTED
                JobInterface.Status.DONE                 -> Status.DONE
                JobInterface.Status.DECLINED             -> Status.DECLINED
                JobInterface.Status.CANCELED             -> Status.CANCELED
            }

        }


    /**
     * Job data
     */
    override var jobCompletionDate: DateTime?
        get() = null
        set(value) {}
    /**
     * Like jobCompletionDate above, job members that a preparation does not carry return fixed
     * values, and their setters discard what they are given.
     */
    override var foundItems: List<FoundItem>?
        get() = null
        set(value) {}
    override val plate: String?
        get() = null
    /**
     * Each read returns a new empty list, and assigned lists are dropped.
     */
    override var damageReports: List<InspectionStatusRequest>
        get() = ArrayList()
        set(value) {}
    override var noteToOps: String?
        get() = null
        set(value) {}
    override val message get() = note
    override val endVehicleLocation: VehicleLocation?
        get() = null
    override val keyProvider: KeyProvider?
        get() = null
    override val fallbackLocation: JobInterface.JobLocation?
        get() = null

    override val isCarMissing: Boolean
        get() = false
    override val isCarTooDamaged: Boolean
        get() = false

    /**
     * The mission id doubles as the intervention reference.
     */
    override val interventionRef: String
        get() = id

    /**
     * This is the same instant as from, shown in the device's current default time zone at each
     * read.
     */
    override val startDateTime
        get() = from.withZone(DateTimeZone.getDefault())

    override val endDateTime
        get() = to.withZone(DateTimeZone.getDefault())

    /**
     * Any acceptance or a fixed preparator makes the mission active, so a DONE status with neither
     * gives false.
     */
    override val isActive get() = jobStatus == JobInterface.Status.ACCEPTED || has_fixedpreparator || acceptance != null
    override val capabilities: List<CapabilityType>
        get() = CapabilityType.preparationCapabilities
    override fun setEndLocation(vehicleLocation: VehicleLocation, endLocation: String?) {}
    override val scheduledDate: DateTime?
        get() = null
    override val isSelectable: Boolean
        get() = false
    override val isCancelable get() = false
    override val carModel: String?
        get() = null
    override val damages: List<Damage>?
        get() = null
    override fun updateInterventionData(rentalId: Long, gasLevel: Float) = false
    /**
     * The vehicle count is capped by the per-mission maximum, so 5 rental ids with a maximum of 3
     * give 3, while 2 give 2.
     */
    override val sortOrder: Int
        get() = min(rental_ids.size, max_vehicle_count_per_mission)

    /**
     * A field added to the constructor must be compared here and hashed in hashCode, so that equal
     * missions keep equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Mission) return false

        if (id != other.id) return false
        if (rental_ids != other.rental_ids) return false
        if (location_id != other.location_id) return false
        if (from != other.from) return false
        if (to != other.to) return false
        if (status != other.status) return false
        if (limited_at != other.limited_at) return false
        if (acceptance != other.acceptance) return false
        if (note != other.note) return false
        if (max_vehicle_count_per_mission != other.max_vehicle_count_per_mission) return false
        if (has_fixedpreparator != other.has_fixedpreparator) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds the next field, using 0 for null values and 1 or 0 for
     * the boolean.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + rental_ids.hashCode()
        result = result * 31 + location_id.hashCode()
        result = result * 31 + from.hashCode()
        result = result * 31 + to.hashCode()
        result = result * 31 + (status?.hashCode() ?: 0)
        result = result * 31 + (limited_at?.hashCode() ?: 0)
        result = result * 31 + (acceptance?.hashCode() ?: 0)
        result = result * 31 + (note?.hashCode() ?: 0)
        result = result * 31 + max_vehicle_count_per_mission
        result = result * 31 + (if (has_fixedpreparator) 1 else 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable status and acceptance are preceded by 1 or 0, so the reader knows whether a value
     * follows.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeStringList(rental_ids)
        out.writeString(location_id)
        // Joda DateTime values are written as Java serialized objects, and limited_at may be null
        // here.
        out.writeSerializable(from)
        out.writeSerializable(to)
        status?.let {
            out.writeInt(1)
            // The value is stored by constant name, which Status.valueOf reads back, so writer and
            // reader must share the same enum constants.
            out.writeString(it.name)
        } ?: out.writeInt(0)
        out.writeSerializable(limited_at)
        acceptance?.let {
            out.writeInt(1)
            // Acceptance writes its own fields here, and Acceptance.createFromParcel reads them
            // back from this position.
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        out.writeString(note)
        out.writeInt(max_vehicle_count_per_mission)
        out.writeInt(if (has_fixedpreparator) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Mission> {
        /**
         * The !! reads throw if id, the rental id list or location_id come back null, and the
         * casts throw on any value that is not a DateTime.
         */
        override fun createFromParcel(parcel: Parcel): Mission {
            return Mission(
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readSerializable() as DateTime,
                parcel.readSerializable() as DateTime,
                parcel.readInt().let { if (it == 0) null else Status.valueOf(parcel.readString()!!) },
                parcel.readSerializable() as DateTime?,
                parcel.readInt().let { if (it == 0) null else Acceptance.createFromParcel(parcel) },
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Mission?> {
            return arrayOfNulls(size)
        }
    }
}
