package com.briraren.app.ui.presentation.screens.jobdetail

/**
 * This class represents an action shown in a snack.
 */
data class SendReportAction(val text: CharSequence) : ActionSnack()
