/*
 * Looks up the parking for the job held in the presenter's shared view model, using a Locations
 * instance taken from a Koin scope.
 */
package com.briraren.app.ui.presentation.screens.carlocation.parking

import com.briraren.app.core.manager.Locations
import com.briraren.app.core.model.server.Parking
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named

class CarLocationParkingDataProvider : BaseDataProvider<CarLocationParkingDef.IPresenter>(), CarLocationParkingDef.IDataProvider {

    // Resolved from the environment scope rather than the root scope
    private val locations: Lazy<Locations> = lazy {
        // The scope is created only if absent, and this lookup runs once, on first use.
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Locations>()
    }

    fun findParkingForJob(): Parking? {
        // A null job or fallback location passes a null id to findParking.
        return locations.value.findParking(presenter.viewModel.job?.fallbackLocation?.locationId)
    }
}
