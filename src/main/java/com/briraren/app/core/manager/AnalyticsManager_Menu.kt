/*
 * Turns a tapped home menu screen into its analytics event and logs that event through logEvent.
 */
package com.briraren.app.core.manager

import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter

// The menu taps of the home screen, kept apart from AnalyticsManager.

fun AnalyticsManager.logMenuItemTap(name: HomeContainerPresenter.ScreenName) {
    // This when is used as a value with no else branch, so every ScreenName needs an event here or
    // the code won't compile.
    when (name) {
        // The chat entry is logged as an Intercom tap, not as a menu-item tap.
        HomeContainerPresenter.ScreenName.CHAT -> AnalyticsEvent.TapOnIntercom
        HomeContainerPresenter.ScreenName.SCHEDULE -> AnalyticsEvent.TapOnScheduleMenuItem
        HomeContainerPresenter.ScreenName.WEEK -> AnalyticsEvent.TapOnWeekMenuItem
        HomeContainerPresenter.ScreenName.POOL -> AnalyticsEvent.TapOnPoolMenuItem
        HomeContainerPresenter.ScreenName.PROFILE -> AnalyticsEvent.TapOnAccountMenuItem
    }
        .let { logEvent(it) }
}
