/*
 * Carries the required jobId navigation argument, rebuilt from a Bundle by fromBundle.
 */
package com.briraren.app.ui.presentation.screens.badge.transfer

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class BadgeTransferKeyFragmentArgs(
    val jobId: String
) : NavArgs {
    @Suppress("UNCHECKED_CAST")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BadgeTransferKeyFragmentArgs {
            // A bundle without the jobId key is rejected outright, since the argument has no
            // default.
            if (!bundle.containsKey("jobId")) {
                throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
            } else {
                // A key that is present but holds null also throws, so the returned jobId is never
                // null.
                val jobId: String = bundle.getString("jobId") ?: throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
                return BadgeTransferKeyFragmentArgs(jobId)
            }
        }
    }
}
