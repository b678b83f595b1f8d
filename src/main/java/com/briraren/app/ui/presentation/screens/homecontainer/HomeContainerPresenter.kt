/*
 * Drives home navigation. On construction it sets the home navigation graph on the given
 * NavController and registers itself as the destination listener. navateToScreen maps a ScreenName
 * to a navigation action, logs the tap and passes the action to navigate. Each destination change
 * decides whether the bottom bar shows, resumes or pauses a fragment by hand, and has the topmost
 * non-bottom-sheet fragment set up the status bar. currentDestination carries the previous
 * destination into the next change, and activity results and back presses go to the presenter of
 * the last child fragment.
 */
package com.briraren.app.ui.presentation.screens.homecontainer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModel
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraren.app.HomeNavigationDirections
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.AsyncAnalyticsRetriever
import com.briraren.app.core.manager.logMenuItemTap
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.getLastChildFragment
import com.briraren.app.ui.fragment.VirtuoFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier

@SuppressLint("RestrictedApi")
class HomeContainerPresenter(
    dataProvider: HomeContainerDef.IDataProvider,
    view: HomeContainerDef.IView,
    val navController: NavController,
    override var coroutineScope: CoroutineScope
) :
    BasePresenter<HomeContainerDef.IDataProvider, HomeContainerDef.IView>(
        dataProvider,
        view
    ), HomeContainerDef.IPresenter, NavController.OnDestinationChangedListener,
    AsyncAnalyticsRetriever {

    private val analyticsManager: AnalyticsManager by lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }
    /**
     * Null until the first destination change; it holds the destination from the previous
     * callback.
     */
    private var currentDestination: NavDestination? = null

    init {
        // The graph is set before the listener is added, so adding it calls onDestinationChanged
        // at once with the start destination while currentDestination is still null.
        val navGraph = navController.navInflater.inflate(R.navigation.home_navigation)
        navController.setGraph(navGraph, null)
        navController.addOnDestinationChangedListener(this)
    }

    override val viewModel: ViewModel? get() = null

    override fun getStatusBarColorType() = StatusBarColorType.NoColoration

    override val screenName: String? get() = null

    override fun fragmentContainerIdentifier(): Int = R.id.nav_host_fragment

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (activity?.supportFragmentManager?.getLastChildFragment() as? VirtuoFragment)?.presenter?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun handlesBackPress(): Boolean {
        // False when there is no activity, no last child fragment, or that fragment is not a
        // VirtuoFragment.
        return (activity?.supportFragmentManager?.getLastChildFragment() as? VirtuoFragment)?.presenter?.handlesBackPress()
            ?: false
    }

    override fun openChat() {
        // Chat is not a navigation destination; it opens the Intercom messenger instead.
        analyticsManager.logMenuItemTap(ScreenName.CHAT)
        Intercom.client().displayMessenger()
    }

    override fun navigateToScreen(
        screenName: ScreenName,
        shallReplace: Boolean,
        logTap: Boolean
    ) {
        // CHAT yields no action, so for it navigateToScreen only logs the tap.
        val action: NavDirections? = when (screenName) {
            ScreenName.CHAT -> null
            ScreenName.SCHEDULE -> ActionOnlyNavDirections(R.id.openSchedule)
            ScreenName.WEEK -> ActionOnlyNavDirections(R.id.openWeekView)
            ScreenName.POOL -> HomeNavigationDirections.openPoolView()
            ScreenName.PROFILE -> ActionOnlyNavDirections(R.id.openProfile)
        }

        if (logTap) {
            analyticsManager.logMenuItemTap(screenName)
        }

        // true is passed as shallReplace and the caller's shallReplace as shallSkip. With
        // shallReplace = false the current entry is popped and the action runs; with true nothing
        // navigates.
        action?.let { navigate(it, screenName, true, shallReplace) }
    }

    override fun navigate(
        directions: NavDirections,
        screenName: ScreenName?,
        shallReplace: Boolean,
        shallSkip: Boolean
    ) {
        // Both flags set means the request is dropped before the back stack is touched.
        if (shallReplace && shallSkip) {
            return
        } else if (shallReplace) {
            navController.popBackStack()
        }

        try {
            navController.navigate(directions)
        } catch (e: IllegalArgumentException) {
            VLog.log("Unable to navigate to destination", e)
        }
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // The graph labels must equal fragment class simple names, because that is how the live
        // fragment for the destination is found, searching newest first.
        val destinationFragment = activity?.supportFragmentManager?.primaryNavigationFragment
            ?.childFragmentManager?.fragments?.asReversed()?.firstOrNull {
                destination.label == it.javaClass.simpleName
            }

        activity?.let {
            // All the steps below, including the final status bar setup, run only when there is an
            // activity and a last child fragment.
            it.supportFragmentManager.getLastChildFragment()?.let { rootFragment ->
                // A non-graph entry below the current one means the destination is not the root of the stack
                if (controller.backStack.run {
                        descendingIterator().apply { if (hasNext()) next() }
                    }.asSequence()
                    .firstOrNull { s -> s.destination !is NavGraph } != null
                ) {
                    view.setBottomBarVisible(false)
                    destinationFragment?.let { targetFragment ->
                        VLog.error("Resume fragment: ${targetFragment.javaClass.simpleName}")
                        targetFragment.onResume()
                    } ?: run {
                        VLog.error("Pause fragment: ${rootFragment.javaClass.simpleName}")
                        rootFragment.onPause()
                    }
                } else if (!ScreenName.values().map { it.fragmentId }
                        .containsAll(listOf(destination.id, currentDestination?.id))) {
                    destinationFragment?.onResume()
                    view.setBottomBarVisible(true)
                    VLog.error("Resume root fragment: ${rootFragment.javaClass.simpleName}")
                }

                (activity?.supportFragmentManager?.primaryNavigationFragment?.childFragmentManager?.fragments?.asReversed()?.firstOrNull {
                    it !is BottomSheetDialogFragment
                } as? VirtuoFragment)?.presenter?.setupStatusBar()
            }
        }

        // Stored last, so the checks above compare against the destination that was shown before
        // this change.
        currentDestination = destination
    }

    /**
     * actionId is only a constructor parameter and is never read. CHAT carries -1 for both the
     * action and the fragment id.
     */
    enum class ScreenName(
        @IdRes val bottomViewId: Int,
        @IdRes actionId: Int,
        @IdRes val fragmentId: Int
    ) {
        CHAT(R.id.navigation_chat, -1, -1),
        SCHEDULE(R.id.navigation_schedule, R.id.openSchedule, R.id.scheduleFragment),
        WEEK(R.id.navigation_week, R.id.openWeekView, R.id.weekFragment),
        POOL(R.id.navigation_pool, R.id.openPoolView, R.id.poolFragment),
        PROFILE(R.id.navigation_profile, R.id.openProfile, R.id.profileFragment);

        companion object {
            /**
             * Unknown bottom view ids fall back to POOL.
             */
            fun fromBottomViewId(@IdRes bottomViewId: Int) =
                values().find { it.bottomViewId == bottomViewId } ?: POOL
        }
    }
}
