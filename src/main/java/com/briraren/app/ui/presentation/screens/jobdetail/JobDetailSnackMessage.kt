package com.briraren.app.ui.presentation.screens.jobdetail

/**
 * Represents a message shown in a snack in the [com.briraren.app.ui.presentation.screens.jobdetail.JobDetailFragment].
 */
sealed class JobDetailSnackMessage
