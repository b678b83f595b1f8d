package com.briraren.app.ui.presentation.screens.jobdetail

/**
 * This class represents a simple message that should be shown to
 * the user.
 */
sealed class MessageSnack : JobDetailSnackMessage() {
    open val isActionable: Boolean = false
}
