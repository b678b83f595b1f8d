package com.briraren.app.ui.presentation.screens.carlocation.parking

import com.briraren.app.core.model.JobInterface
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel

/**
 * Keeps the parking location just set on this job: the job is saved through the view model's job
 * manager, as the delivery address is.
 */
suspend fun JobInterface.validateParkingLocation(viewModel: CarLocationViewModel) {
    viewModel.jobManager.updateJob(this)
}
