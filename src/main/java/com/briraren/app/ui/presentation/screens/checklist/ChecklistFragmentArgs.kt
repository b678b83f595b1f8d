/*
 * Reads the required jobId navigation argument from a Bundle. A missing key or a null value throws
 * IllegalArgumentException; there is no default.
 */
package com.briraren.app.ui.presentation.screens.checklist

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChecklistFragmentArgs(
    val jobId: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChecklistFragmentArgs {
            bundle.setClassLoader(ChecklistFragmentArgs::class.java.classLoader)
            val __jobId : String?
            if (bundle.containsKey("jobId")) {
                __jobId = bundle.getString("jobId")
                // A key that is present but holds null is rejected just like an absent key.
                if (__jobId == null) {
                    throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
            }
            return ChecklistFragmentArgs(__jobId)
        }
    }
}
