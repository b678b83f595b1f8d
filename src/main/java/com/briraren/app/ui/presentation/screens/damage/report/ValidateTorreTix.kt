/*
 * Hands the given job to the view model's jobManager.updateJob.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import com.briraren.app.core.model.JobInterface

suspend fun TorreTixViewModel.validateTorreTix(jobInterface: JobInterface) {
    jobManager.updateJob(jobInterface)
}
