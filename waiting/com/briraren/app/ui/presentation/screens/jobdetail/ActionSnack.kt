package com.briraren.app.ui.presentation.screens.jobdetail

/**
 * Every subclass of this sealed type is actionable through this override.
 */
sealed class ActionSnack : MessageSnack() {
    override val isActionable: Boolean = true
}
