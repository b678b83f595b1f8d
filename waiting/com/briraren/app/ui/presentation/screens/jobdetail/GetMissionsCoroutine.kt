/*
 * Loads missions for a preparator user, then fetches the returns of each active mission
 * concurrently, and gives back one combined list. If one return fetch fails, coroutineScope
 * cancels the others and the error propagates.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.net.request.fetchMissions
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun JobDetailDataProvider.getMissionsCoroutine(): List<JobInterface> =
    coroutineScope {
        val user = userScopeDependency.value.user
        // A missing user, or one who is not a preparator, gets an empty list before any request.
        if (user == null || !user.isUserPreparator()) {
            return@coroutineScope emptyList()
        }

        val service = missionService
        val missions = fetchMissions(service).getMissions()
        // Returns of the active missions are fetched in parallel, then collected in order
        val returns = missions
            .filter { it.isActive() }
            .map { mission -> async { fetchMissionReturnsCoroutine(mission) } }
            .flatMap { it.await() }

        missions + returns
    }
