package com.briraren.app.core.util

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import com.virtuo.preparators.R
import java.lang.ref.WeakReference

/**
 * Returns the [NavController] stored in this view's tag, or the first one found among its descendants.
 */
fun View.findNavController(): NavController? {
	var controller: NavController? = null
	// The tag may hold the controller directly or through a WeakReference. A cleared reference
	// falls through to the child search.
	val rawTag = getTag(R.id.nav_controller_view_tag)
	if (rawTag is WeakReference<*>) {
		controller = rawTag.get() as NavController?
	} else if (rawTag is NavController) {
		controller = rawTag
	}
	if (controller != null) {
		return controller
	}

	// Depth-first search in child order; the first controller found wins.
	if (this is ViewGroup) {
		for (child in children) {
			val foundController = child.findNavController()
			if (foundController != null) {
				return foundController
			}
		}
	}
	return null
}

/**
 * Returns the last added fragment.
 */
fun FragmentManager.getLastChildFragment(): Fragment? {
	// Returns null when there is no primary navigation fragment or it has no child fragments.
	return primaryNavigationFragment?.childFragmentManager?.fragments?.lastOrNull()
}
