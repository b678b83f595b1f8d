/*
 * Passes the given intervention job item to the view model's jobManager.updateJob.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import com.briraren.app.core.model.InterventionJobItem

suspend fun TorreTixViewModel.setCarAsTooDamaged(item: InterventionJobItem) {
    jobManager.updateJob(item)
}
