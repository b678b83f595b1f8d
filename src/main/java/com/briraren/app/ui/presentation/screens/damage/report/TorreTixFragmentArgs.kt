/*
 * Holds the job id and mode passed to the damage report screen and rebuilds them from a navigation
 * Bundle. fromBundle requires a non-null jobId, uses CLASSIC when no mode key exists, and throws
 * IllegalArgumentException for a missing id or for a null value under either key. Equality and
 * hashing use both fields.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

class TorreTixFragmentArgs(
    val jobId: String,
    val torreTixMode: TorreTixViewModel.TorreTixMode
) : NavArgs {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as TorreTixFragmentArgs

        if (jobId != other.jobId) return false
        if (torreTixMode != other.torreTixMode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = jobId.hashCode()
        result = 31 * result + torreTixMode.hashCode()
        return result
    }

    override fun toString(): String {
        return "TorreTixFragmentArgs(jobId=$jobId, torreTixMode=$torreTixMode)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TorreTixFragmentArgs {
            // Set before reading so that the Parcelable or Serializable mode value can be
            // unmarshalled with this app's classes.
            bundle.classLoader = TorreTixFragmentArgs::class.java.classLoader
            val __jobId: String?
            if (bundle.containsKey("jobId")) {
                __jobId = bundle.getString("jobId")
                // A key that is present but holds null gets its own error, separate from a missing
                // key.
                if (__jobId == null) {
                    throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
            }
            val __torreTixMode: TorreTixViewModel.TorreTixMode?
            if (!bundle.containsKey("torreTixMode")) {
                // Only a missing key gets the default, and a key that is present but holds null
                // still throws below.
                __torreTixMode = TorreTixViewModel.TorreTixMode.CLASSIC
            } else {
                // The test is on the enum class itself, so it gives the same result on every call,
                // and because Kotlin enums are Serializable this branch is taken.
                if (Parcelable::class.java.isAssignableFrom(
                        TorreTixViewModel.TorreTixMode::class.java
                    ) ||
                    Serializable::class.java.isAssignableFrom(
                        TorreTixViewModel.TorreTixMode::class.java
                    )
                ) {
                    __torreTixMode =
                        bundle.get("torreTixMode") as TorreTixViewModel.TorreTixMode?
                    if (__torreTixMode == null) {
                        throw IllegalArgumentException("Argument \"torreTixMode\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(
                        TorreTixViewModel.TorreTixMode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
            }
            return TorreTixFragmentArgs(__jobId, __torreTixMode)
        }
    }
}
