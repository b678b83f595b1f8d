/*
 * Stateless snack message; as an object, every use shares one instance.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

object AcceptErrorMessage : JobDetailSnackMessage()
