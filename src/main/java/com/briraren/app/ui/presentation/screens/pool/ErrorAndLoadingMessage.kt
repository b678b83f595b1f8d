/*
 * Models the messages the pool view shows; the one variant carries error text and a permanence
 * flag.
 */
package com.briraren.app.ui.presentation.screens.pool

sealed class ErrorAndLoadingMessage {
    data class SimpleErrorMessage(val errorText: CharSequence, val isPermanentError: Boolean = false) : ErrorAndLoadingMessage()
}
