/*
 * Suspends while passing the convoy to the view model's jobManager.updateJob.
 */
package com.briraren.app.ui.presentation.screens.badge

import com.briraren.app.core.model.server.Convoy

internal suspend fun confirmBadgeTransfer(viewModel: BadgeTransferViewModel, convoy: Convoy) {
    viewModel.jobManager.updateJob(convoy)
}
