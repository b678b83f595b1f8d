/*
 * Supplies the pool screen's job list data by configuring the shared job list provider. It
 * excludes missions that have a fixed preparator, uses a 14-day period, and keeps only sample jobs
 * with a fallback location or a positive sort order.
 */
package com.briraren.app.ui.presentation.screens.pool

import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.JobItem
import com.briraren.app.core.model.LocationType
import com.briraren.app.core.model.server.Mission
import com.briraren.app.ui.presentation.presenter.BaseJobListDataProvider
import org.koin.core.qualifier.qualifier

class PoolDataProvider : BaseJobListDataProvider<PoolDef.IPresenter>(), PoolDef.IDataProvider {
    override val loadInterventions: Boolean = false
    override val filterEndingSoon: Boolean = false

    // JobManager resolved from the user scope
    private val jobManager2 by lazy {
        // Creates the user scope on first use if it does not exist yet.
        getKoin().getOrCreateScope("userScope", qualifier("User")).get<JobManager>()
    }
    override fun getMockJobs(): List<JobInterface> =
        JobItem.createSampleJobs().filter { it.fallbackLocation != null || it.sortOrder > 0 }

    override val locationTypes: Set<LocationType>
        get() = jobs.map { getLocationTypes(it) }.flatten().filterNotNull().toSet()

    override fun getMissionFilter(): (Mission) -> Boolean = { !it.hasFixedPreparator }
    override val periodDays: Int = 14
}
