/*
 * Wraps the underlying exception so this failure can be caught by its own type.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

class DownloadKeyException(cause: Exception) : Exception(cause)
