package com.briraren.app.ui.presentation.presenter

import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.LocationType
import com.briraren.app.core.model.server.Parking
import kotlinx.coroutines.flow.Flow

/**
 * Supplies a job list screen with jobs, parkings and location types, and streams job manager
 * events through getJobEvents.
 */
interface IJobListDataProvider {
    val refreshPeriod: Long

    fun getLocationTypes(job: JobInterface): List<LocationType>

    fun clearJobs()

    fun getJobs(): List<JobInterface>

    fun refreshJobs()

    fun findParking(id: String?): Parking?

    fun findLocationType(parkingArea: JobInterface.JobLocation?): LocationType?

    fun formatLabel(str: String?): String

    fun setRefreshing(refreshing: Boolean)

    fun getJobEvents(): Flow<Event<JobManager.JobEvent>>
}
