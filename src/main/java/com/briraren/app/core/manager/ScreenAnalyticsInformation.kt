package com.briraren.app.core.manager

import android.os.Bundle

/**
 * An object used to pass information about a screen (fragment or activity) to various tools, like
 * Firebase Analytics or Amplitude.
 *
 * @param analyticsScreenName The name of the screen, to be displayed by the underlying tool.
 * @param analyticsExtraInfo Any additional information (in the form of an android [Bundle]), that can be
 * used by the underlying tool.
 * @param analyticsEnabled Pass `false` to disable the analytics for the corresponding activity/fragment.
 * @param fragmentContainerIdentifier The container id of the fragment.
 */
data class ScreenAnalyticsInformation(val analyticsScreenName: String?, val analyticsExtraInfo: Bundle? = null, val analyticsEnabled: Boolean = true, val fragmentContainerIdentifier: Int = -1)
