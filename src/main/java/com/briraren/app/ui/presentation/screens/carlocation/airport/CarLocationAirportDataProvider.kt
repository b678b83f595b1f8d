/*
 * Looks up the parking that matches the current job's location and exposes its parking names and
 * its airport's terminal names, each falling back to an empty list when nothing is found.
 */
package com.briraren.app.ui.presentation.screens.carlocation.airport

import com.briraren.app.core.manager.Locations
import com.briraren.app.core.model.server.Parking
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named

class CarLocationAirportDataProvider:
    BaseDataProvider<CarLocationAirportDef.IPresenter>(),
    CarLocationAirportDef.IDataProvider {

    private val locations by lazy { getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Locations>() }

    val parkings: List<String>
        get() {
            return getCurrentParking()?.parkings ?: emptyList()
        }

    val terminals: List<String>
        get() {
            return getCurrentParking()?.airport?.terminals ?: emptyList()
        }

    fun getCurrentParking(): Parking? {
        // The fallback location takes priority over the job location, and the id is null when the
        // view model has no job.
        val id = presenter.viewModel.job?.let { it.fallbackLocation ?: it.jobLocation }?.locationId
        return locations.findParking(id)
    }
}
