/*
 * Builds sample jobs from a running instance counter that sets each job's id, vehicle code,
 * start-hour offset and location id. JobItem maps its constructor fields onto the JobInterface
 * properties, and whether a job has start or end locations decides its title and capability set.
 * The companion factories compute dates and location ids from the counter before each constructor
 * call, and the job id default then advances it by one. createSampleJobs resets the counter to
 * zero first, so repeated calls yield the same ids and location rotation, while dates stay
 * relative to the current time.
 */
package com.briraren.app.core.model

import android.content.Context
import com.briraren.app.core.model.JobInterface.Status
import com.briraren.app.core.model.JobInterface.Status.PENDING
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.model.server.VehicleLocation
import org.joda.time.DateTime
import java.io.Serializable

/**
 * Defaults are evaluated in parameter order after explicit arguments, so jobId takes the counter
 * and then increments it, and vehicleCode sees the new value: with the counter at 0 the id is "0"
 * and the code is "fiat_500x". copy() passes jobId explicitly, so it neither increments the
 * counter nor changes the id.
 */
data class JobItem(
    val jobId: String = (instanceCount++).toString(),
    val vehiclePlate: String? = "PLATE",
    val jobEndDate: DateTime,
    val jobStartDate: DateTime,
    override var jobCompletionDate: DateTime? = null,

    val startPointName: String? = "start",
    val startLocationId: String? = null,

    val endPointName: String? = "end",
    val endLocationId: String? = null,

    val jobLocationId: String? = null,

    val numberOfLinkedJob: Int = 0,

    val vehicleCode: String? = if (instanceCount % 2 == 0) "bmw_x1" else "fiat_500x",

    var status: JobInterface.Status = JobInterface.Status.PENDING,

    override val message: String? = null,

    override var key: String? = null,
    override val keyProvider: KeyProvider? = KeyProvider.fake,

    override val damages: List<Damage>? = null,

    val nextBookingAt: DateTime? = null,
    val canStartJob: Boolean = true,
) : JobInterface, Serializable {
    override val plate: String?
        get() = vehiclePlate

    override val scheduledDate: DateTime?
        get() = nextBookingAt

    /**
     * The end point name wins if it is not blank and is paired with endLocationId, which may be
     * null. Otherwise an id alone is used, and with neither the result is null. Factory jobs
     * always have null names, so only the id counts.
     */
    override val fallbackLocation: JobInterface.JobLocation?
        get() = (
            endPointName?.takeIf { it.isNotBlank() }?.let { JobInterface.JobLocation(endLocationId, it) }
                ?: endLocationId?.let { JobInterface.JobLocation(it) }
            )

    /**
     * Properties declared in the body are outside the constructor, so equals, hashCode, toString
     * and copy() ignore them, and a copy starts with these defaults again.
     */
    override var endVehicleLocation: VehicleLocation? = null

    override var isCarTooDamaged: Boolean = false

    override var foundItems: List<FoundItem>? = null

    /**
     * Follows the same precedence as fallbackLocation, using the start fields; jobLocationId is
     * not consulted.
     */
    override val jobLocation: JobInterface.JobLocation?
        get() = (
            startPointName?.takeIf { it.isNotBlank() }?.let { JobInterface.JobLocation(startLocationId, it) }
                ?: startLocationId?.let { JobInterface.JobLocation(it) }
            )

    override val startDateTime: DateTime
        get() = jobStartDate

    override val interventionRef: String
        get() = jobId

    override val carModel: String?
        get() = vehicleCode

    override var jobStatus: JobInterface.Status
        get() = status
        set(value) {
            status = value
        }

    override val endDateTime: DateTime
        get() = jobEndDate

    override val sortOrder: Int
        get() = numberOfLinkedJob

    override val isSelectable: Boolean
        get() = canStartJob

    /**
     * Convoys get an endLocationId and so convoy capabilities, while returns and missions have
     * none and get preparation capabilities.
     */
    override val capabilities: List<CapabilityType>
        get() = if (fallbackLocation != null) CapabilityType.convoyCapabilities else CapabilityType.preparationCapabilities

    override val isCancelable: Boolean
        get() = false

    override val jobType: String
        get() = "mock"

    override var isCarMissing: Boolean = false

    override var noteToOps: String? = null

    override var damageReports: List<InspectionStatusRequest> = mutableListOf()

    override fun getTitle(context: Context): String {
        // Returns and missions set no start or end location, so they are titled "Prepa"; convoys
        // get "Fake convoy".
        return if (jobLocation == null && fallbackLocation == null) "Prepa" else "Fake convoy"
    }

    override fun updateInterventionData(id: Long, value: Float): Boolean {
        return false
    }

    override fun setEndLocation(vehicleLocation: VehicleLocation, locationName: String?) {
    }

    companion object {
        private var instanceCount = 0
        /**
         * The counter drives ids, vehicle codes, start offsets and location rotation, so setting
         * it makes the next jobs reproducible.
         */
        @JvmStatic fun setInstanceCount(count: Int) { instanceCount = count }
        private const val BORDEAUX_LOCATION_ID = "59c128af2e1dcf0012ed1664"
        private const val MADRID_LOCATION_ID = "5e09f05817fd6d0034451f4e"
        private const val BOULOGNE_LOCATION_ID = "5900524206a89c0011501658"
        private const val ST_PANCRAS = "5b1f8a4654b2ef00146f3f61"
        private const val MADELEINE_LOCATION_ID = "56f1751535cc736500903e17"

        /**
         * numberOfLinkedJob is computed before the constructor's jobId default increments the
         * counter: at count 7 a linked job gets 7 % 6 = 1, and an unlinked job gets 0.
         */
        private fun createJob(
            vehiclePlate: String?,
            jobStartDate: DateTime,
            jobEndDate: DateTime,
            linked: Boolean,
            jobLocationId: String? = null,
            startLocationId: String? = null,
            endLocationId: String? = null,
            status: Status = PENDING
        ): JobItem {
            return JobItem(
                vehiclePlate = vehiclePlate,
                jobEndDate = jobEndDate,
                jobStartDate = jobStartDate,
                startPointName = null,
                startLocationId = startLocationId,
                endPointName = null,
                endLocationId = endLocationId,
                jobLocationId = jobLocationId,
                numberOfLinkedJob = if (linked) instanceCount % 6 else 0,
                status = status
            )
        }

        /**
         * declined is forwarded as the linked flag, so missions default to a nonzero sortOrder
         * unless the counter is a multiple of 6. The default start is evaluated before the counter
         * moves: at count 7 the job starts in 7 hours and ends 2 hours later.
         */
        fun createMission(
            vehiclePlate: String? = "MISSION",
            declined: Boolean = true,
            jobStartDate: DateTime = DateTime().plusHours(instanceCount % 120),
            jobDuration: Int = 2,
            jobEndDate: DateTime = jobStartDate.plusHours(jobDuration),
            status: Status = PENDING
        ): JobItem {
            return createJob(
                vehiclePlate,
                jobStartDate,
                jobEndDate,
                declined,
                getLocationId(instanceCount),
                status = status
            )
        }

        fun createConvoy(
            vehiclePlate: String? = "CONVOY",
            jobStartDate: DateTime = DateTime().plusHours(instanceCount % 120),
            jobDuration: Int = 2,
            jobEndDate: DateTime = jobStartDate.plusHours(jobDuration),
            status: Status = PENDING
        ): JobItem {
            // Both ends use consecutive rotation slots: at count 3 the start is ST_PANCRAS and the
            // end is MADELEINE_LOCATION_ID.
            return createJob(
                vehiclePlate = vehiclePlate,
                jobStartDate = jobStartDate,
                jobEndDate = jobEndDate,
                linked = false,
                startLocationId = getLocationId(instanceCount),
                endLocationId = getLocationId(instanceCount + 1),
                status = status,
            )
        }

        fun createReturn(
            vehiclePlate: String? = "RETURN",
            jobStartDate: DateTime = DateTime().plusHours(instanceCount % 120),
            jobDuration: Int = 2,
            jobEndDate: DateTime = jobStartDate.plusHours(jobDuration),
            status: Status = PENDING
        ): JobItem {
            // Only jobLocationId is set, so jobLocation and fallbackLocation are null and the job
            // falls into the preparation branch.
            return createJob(
                vehiclePlate = vehiclePlate,
                jobStartDate = jobStartDate,
                jobEndDate = jobEndDate,
                linked = false,
                jobLocationId = getLocationId(instanceCount),
                status = status
            )
        }

        fun getLocationId(i: Int): String? {
            // The five ids repeat every five counter values. A negative i gives a negative
            // remainder in Kotlin, so it reaches else and returns null.
            return when (i % 5) {
                0 -> BORDEAUX_LOCATION_ID
                1 -> MADRID_LOCATION_ID
                2 -> BOULOGNE_LOCATION_ID
                3 -> ST_PANCRAS
                4 -> MADELEINE_LOCATION_ID
                else -> null
            }
        }

        fun createSampleJobs(): List<JobItem> {
            val jobs = ArrayList<JobItem>()

            // Without this reset, ids and rotations would continue from earlier calls or from
            // setInstanceCount.
            instanceCount = 0

            // The job started at midnight and its end passed five minutes ago, so it is already
            // overdue when built.
            jobs.add(createConvoy("Late", jobStartDate = DateTime().withTimeAtStartOfDay(), jobEndDate = DateTime().minusMinutes(5)))
            jobs.add(
                createMission(
                    "Late&Accepted",
                    jobStartDate = DateTime().withTimeAtStartOfDay(),
                    jobEndDate = DateTime().minusMinutes(5),
                    status = JobInterface.Status.ACCEPTED
                )
            )
            jobs.add(createConvoy("Less 30mn", jobStartDate = DateTime().withTimeAtStartOfDay(), jobEndDate = DateTime().plusMinutes(25)))
            jobs.add(createMission("Less 1h", jobStartDate = DateTime().withTimeAtStartOfDay(), jobEndDate = DateTime().plusMinutes(50)))
            jobs.add(createConvoy("More 1h", jobStartDate = DateTime().minusMinutes(5), jobEndDate = DateTime().plusMinutes(80)))
            jobs.add(createConvoy("On Time", jobStartDate = DateTime().plusMinutes(5), jobEndDate = DateTime().plusHours(2)))
            jobs.add(
                createConvoy(
                    "Done",
                    jobStartDate = DateTime().minusHours(2),
                    jobEndDate = DateTime().minusHours(1),
                    status = JobInterface.Status.DONE
                )
            )
            jobs.add(
                createConvoy(
                    "In Progress",
                    jobStartDate = DateTime().minusHours(2),
                    jobEndDate = DateTime().plusHours(12),
                    status = JobInterface.Status.STARTED
                )
            )

            // 0..8 runs nine times, adding 54 jobs; half of them have a null plate.
            for (i in 0..8) {
                jobs.add(createConvoy())
                jobs.add(createReturn())
                jobs.add(createMission())
                jobs.add(createConvoy(null))
                jobs.add(createReturn(null))
                jobs.add(createMission(null))
            }
            jobs.add(createConvoy(status = JobInterface.Status.DECLINED))

            jobs.add(createConvoy("In progress", status = JobInterface.Status.STARTED))
            // The copy keeps the original jobId and sets a start name with no id, so jobLocation
            // is built from the name alone.
            jobs.add(createConvoy().copy(startPointName = "1 Example Street", startLocationId = null, status = PENDING))
            for (i in 0..4) {
                jobs.add(createMission(status = JobInterface.Status.ACCEPTED))
            }

            // Ten iterations add twenty DONE jobs, each copied so its completion date equals its
            // scheduled end.
            for (i in 0..9) {
                val status = JobInterface.Status.DONE
                val convoy = createConvoy(status = status)
                jobs.add(convoy.copy(jobCompletionDate = convoy.jobEndDate))

                val returnVehicle = createReturn(status = status)
                jobs.add(returnVehicle.copy(jobCompletionDate = returnVehicle.jobEndDate))
            }

            for (i in 0..4) {
                // A 48-hour duration puts the end two days after the counter-based start.
                jobs.add(createConvoy(jobDuration = 48))
                jobs.add(createReturn(jobDuration = 48))
            }

            for (i in 0..4) {
                // These start at midnight and ended an hour ago, giving ten more overdue pending
                // jobs.
                jobs.add(createConvoy(jobStartDate = DateTime().withTimeAtStartOfDay(), jobEndDate = DateTime().minusHours(1)))
                jobs.add(createReturn(jobStartDate = DateTime().withTimeAtStartOfDay(), jobEndDate = DateTime().minusHours(1)))
            }

            repeat(5) {
                jobs.add(createConvoy())
                jobs.add(createReturn())
                jobs.add(createConvoy(null))
                jobs.add(createReturn(null))
            }
            return jobs
        }
    }
}
