package com.briraren.app.ui.presentation.screens.jobdetail

/**
 * This snack message represents a simple error message.
 *
 * @param isPermanentBanner Shows a permanent banner, that can be dismissed or not.
 * @param text The text to display into the banner.
 */
internal data class SimpleErrorMessage(val text: CharSequence, val isPermanentBanner: Boolean) : MessageSnack()
