/*
 * Supplies the vehicle for the presenter's current job by looking up the job's car model in the
 * Vehicles store, which is resolved once on first use.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import com.briraren.app.core.manager.Vehicles
import com.briraren.app.core.model.server.Vehicle
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named

class TorreTixDataProvider :
    BaseDataProvider<TorreTixDef.IPresenter>(),
    TorreTixDef.IDataProvider {
    // Vehicles come from the environment Koin scope
    private val vehiclesLazy = lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Vehicles>()
    }
    /**
     * Looked up again on every read, and null is passed to getItem when the view model or job is
     * missing.
     */
    override val vehicle: Vehicle? get() = vehiclesLazy.value.getItem(presenter.viewModel?.job?.carModel)
}
