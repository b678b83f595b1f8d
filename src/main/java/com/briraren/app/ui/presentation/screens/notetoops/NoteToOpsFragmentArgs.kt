/*
 * Typed holder for the note screen's one navigation argument. fromBundle reads jobId and throws
 * IllegalArgumentException when the key is absent or its value is null.
 */
package com.briraren.app.ui.presentation.screens.notetoops

import android.os.Bundle
import androidx.navigation.NavArgs

data class NoteToOpsFragmentArgs(
  val jobId: String
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NoteToOpsFragmentArgs {
      // Sets the class loader before any read, so the bundle's contents unmarshal with this
      // class's loader.
      bundle.setClassLoader(NoteToOpsFragmentArgs::class.java.classLoader)
      val __jobId : String?
      if (bundle.containsKey("jobId")) {
        __jobId = bundle.getString("jobId")
        // Covers a key that is present but holds null, for example a bundle where jobId was put as
        // null.
        if (__jobId == null) {
          throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
      }
      return NoteToOpsFragmentArgs(__jobId)
    }
  }
}
