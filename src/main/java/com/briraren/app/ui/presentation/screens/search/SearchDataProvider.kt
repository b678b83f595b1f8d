/*
 * Turns each loaded job into a SearchableJob that pairs the job with the lowercased texts a search
 * query may match; the presenter then filters these lists.
 */
package com.briraren.app.ui.presentation.screens.search

import android.content.Context
import com.briraren.app.core.model.JobInterface
import com.briraren.app.ui.presentation.presenter.BaseJobListDataProvider
import java.util.Locale

class SearchDataProvider : BaseJobListDataProvider<SearchDef.IPresenter>(),
    SearchDef.IDataProvider {
    /**
     * The texts are the parking names of the job and fallback locations, the plate, the
     * intervention reference and the title. Each is lowercased with Locale.US, the same locale the
     * query uses. listOfNotNull drops an absent parking name or plate, so no list holds nulls.
     */
    override fun searchableJobs(context: Context): List<SearchableJob> = jobs.map { jobInterface ->
        val s = jobInterface.run {
            listOfNotNull(
                JobInterface.getParkingName(jobLocation, locations)?.lowercase(Locale.US),
                JobInterface.getParkingName(fallbackLocation, locations)?.lowercase(Locale.US),
                plate?.lowercase(Locale.US),
                interventionRef.lowercase(Locale.US),
                this.getTitle(context).lowercase(Locale.US)
            )
        }

        return@map SearchableJob(jobInterface, s)
    }
}
