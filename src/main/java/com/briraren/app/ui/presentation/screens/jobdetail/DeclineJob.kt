package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.JobInterface
import kotlinx.coroutines.launch

/**
 * On refuse cette mission puis on met à jour le presenter
 * (l'écran change d'état, comme pour l'acceptation de la mission).
 */
fun declineJob(provider: JobDetailDataProvider, jobInterface: JobInterface) {
    // Set first, so the launched update and showJobDetails both see DECLINED.
    jobInterface.jobStatus = JobInterface.Status.DECLINED
    provider.presenter.coroutineScope.launch {
        DeclinedJobUpdateBlock(provider, jobInterface).run()
    }
    provider.presenter.showJobDetails(jobInterface)
}
