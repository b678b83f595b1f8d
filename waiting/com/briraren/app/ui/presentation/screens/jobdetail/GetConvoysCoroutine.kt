/*
 * Fetches convoys for the current user through convoyerService.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.net.request.fetchConvoysInRange

internal suspend fun JobDetailDataProvider.getConvoysCoroutine(): List<JobInterface> {
    val user = userScopeDependency.value.user
    // A missing user, or one who is not a convoyor, gets an empty list and no request is made.
    if (user == null || !user.isUserConvoyor()) return emptyList()
    return fetchConvoysInRange(convoyerService)
        .getConvoys()
}
