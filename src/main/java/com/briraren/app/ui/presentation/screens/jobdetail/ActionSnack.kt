package com.briraren.app.ui.presentation.screens.jobdetail

/**
 * Every subclass of this sealed type is actionable through this override.
 */
sealed class ActionSnack : MessageSnack() {
    override val isActionable: Boolean = true
    // An action stays shown until it is tapped: it is the only way to start what it offers.
    val isPermanentBanner: Boolean = true
}
