/*
 * Supplies a job list presenter with its jobs, refresh triggers, a flow of job manager events, and
 * lookups that turn a job's location, parking and vehicle references into display data.
 */
package com.briraren.app.ui.presentation.presenter

import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.LocationType
import com.briraren.app.core.model.server.Parking
import kotlinx.coroutines.flow.Flow

interface IJobListDataProvider {
    /**
     * Seconds before a job's scheduled date from which it becomes selectable.
     */
    val showNextBookingTimeSeconds: Long

    fun getLocationTypes(job: JobInterface): List<LocationType?>

    val jobs: List<JobInterface>

    fun retrieveJobs(forceRefresh: Boolean)

    fun refresh()

    fun forceRefreshInit()

    fun getParking(locationRef: String?): Parking?

    fun toLocationType(location: JobInterface.JobLocation?): LocationType?

    fun getVehicleName(modelRef: String?): String

    fun getJobEvents(): Flow<Event<JobManager.JobEvent>>
}
