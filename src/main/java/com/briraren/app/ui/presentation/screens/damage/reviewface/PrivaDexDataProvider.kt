/*
 * Finds the vehicle for this screen by looking up the job whose plate matches the presenter's
 * plate, then looking up that job's car model among the known vehicles. The managers come lazily
 * from Koin scopes: the job manager from the user scope, the vehicle and damage managers from the
 * environment scope.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewface

import com.briraren.app.core.manager.Damages
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.Vehicles
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.Vehicle
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named

class PrivaDexDataProvider : BaseDataProvider<PrivaDexDef.IPresenter>(),
    PrivaDexDef.IDataProvider {

    /**
     * Resolved on first use, which creates the user scope only if it does not exist yet.
     */
    private val jobManager: JobManager by lazy {
        getKoin().getOrCreateScope(
            "userScope", named("User")
        ).get()
    }

    private val vehicles: Vehicles by lazy {
        getKoin().getOrCreateScope(
            "environmentScope", named("Environment")
        ).get()
    }

    private val damages: Damages by lazy {
        getKoin().getOrCreateScope(
            "environmentScope", named("Environment")
        ).get()
    }

    /**
     * Recomputed on every read from the presenter's current plate, so the presenter must be
     * attached before this is read.
     */
    val job: JobInterface?
        get() = jobManager.findJob(presenter.plate)

    /**
     * The lookup item is cast, so an item that is not a Vehicle throws instead of returning null.
     */
    override val vehicle: Vehicle?
        get() = vehicles.getItem(job?.carModel) as Vehicle?
}
