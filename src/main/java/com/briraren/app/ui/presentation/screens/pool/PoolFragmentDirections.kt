package com.briraren.app.ui.presentation.screens.pool

import androidx.navigation.NavDirections
import com.briraren.app.core.model.JobInterface

/**
 * Directions from the pool screen, in the form the other screens' Directions take; the action
 * itself is [ActionPoolFragmentToJobDetailFragment].
 */
object PoolFragmentDirections {
    fun actionPoolFragmentToJobDetailFragment(jobId: String, job: JobInterface?): NavDirections =
        ActionPoolFragmentToJobDetailFragment(jobId, job)
}
