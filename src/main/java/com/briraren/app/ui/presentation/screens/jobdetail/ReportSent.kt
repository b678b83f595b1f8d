package com.briraren.app.ui.presentation.screens.jobdetail

/**
 * This snack message represents a simple message.
 *
 * @param isPermanentBanner Shows a permanent banner, that can be dismissed or not.
 * @param text The text to display into the banner.
 */
data class ReportSent(val text: CharSequence, val isPermanentBanner: Boolean = false) : MessageSnack()
