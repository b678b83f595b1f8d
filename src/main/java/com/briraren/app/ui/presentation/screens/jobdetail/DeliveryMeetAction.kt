/*
 * Actionable snack holding its display text; being an ActionSnack, it stays shown.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

data class DeliveryMeetAction(val text: CharSequence) : ActionSnack()
