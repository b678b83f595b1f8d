package com.briraren.app.core.manager

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.fragment.BaseFragment
import com.briraren.app.ui.fragment.VirtuoFragment

/**
 * Observes the fragments and the back stack of an activity and forwards the relevant
 * lifecycle events to the given [Interceptor]s.
 *
 * Using [FragmentManager.FragmentLifecycleCallbacks], we are able to know:
 * - which Fragment is created
 * - which Fragment is started
 * - which Fragment is resumed
 * - which Fragment is paused
 * - which Fragment is stopped
 * - which Fragment is destroyed
 */
class AnalyticsFragmentObserver(
    private val activity: AppCompatActivity,
    private val containerId: Int,
    private val interceptors: List<Interceptor>,
    private val navHostEnabled: Boolean,
) : FragmentManager.FragmentLifecycleCallbacks(), Interceptor, FragmentManager.OnBackStackChangedListener {

    /**
     * Key ("SimpleName-hashCode") of the last fragment reported as resumed. A second OnResumed
     * with the same key is dropped, so a screen is not sent twice in a row.
     */
    private var lastResumedKey: String? = null
    /**
     * Back stack size at the previous change. A drop from this value marks a back navigation.
     */
    var lastBackStackEntryCount: Int = 0

    /**
     * Hash codes of the NavHostFragments that are currently resumed. They are added on resume and
     * removed on pause.
     */
    private val navHostHashes = mutableSetOf<Int>()

    override fun intercept(
        activity: Activity,
        fragment: Fragment?,
        event: Interceptor.InterceptorEvent,
    ) {
        // Lifecycle callbacks pass false, so they only go through when the fragment is the current
        // screen of containerId.
        dispatchToInterceptors(activity, fragment, event, false)
    }

    override fun onBackStackChanged() {
        val backStackEntryCount = activity.supportFragmentManager.backStackEntryCount

        // Only a shrink that leaves the stack non-empty counts. For example, 3 -> 2 is a back
        // press, while 1 -> 0 and 0 -> 1 are not.
        val wasBackPressed = backStackEntryCount > 0 && lastBackStackEntryCount != 0 && lastBackStackEntryCount > backStackEntryCount

        if (wasBackPressed) {
            val fragment = activity.supportFragmentManager.findFragmentById(this.containerId)
            if (fragment != null) {
                // Passing true skips the current-screen check, so the fragment revealed by the pop
                // is reported again. The duplicate-key check still applies.
                dispatchToInterceptors(activity, fragment, Interceptor.InterceptorEvent.OnResumed, true)
            }
        }
        val tmp = activity.supportFragmentManager.findFragmentById(this.containerId)?.javaClass?.simpleName
        VLog.debug("component: $tmp backStackEntryCount: $backStackEntryCount event: OnResumed")
        // Stored after dispatch so the next change compares against this count.
        lastBackStackEntryCount = backStackEntryCount
    }

    override fun onFragmentCreated(
        fm: FragmentManager,
        f: Fragment,
        savedInstanceState: Bundle?,
    ) {
        intercept(activity, f, Interceptor.InterceptorEvent.OnCreated)
    }

    override fun onFragmentDestroyed(
        fm: FragmentManager,
        f: Fragment,
    ) {
        intercept(activity, f, Interceptor.InterceptorEvent.OnDestroyed)
    }

    override fun onFragmentPaused(
        fm: FragmentManager,
        f: Fragment,
    ) {
        // A NavHostFragment that pauses is no longer a source for re-reporting its child.
        if (f is NavHostFragment) {
            navHostHashes.remove(f.hashCode())
        } else if (navHostHashes.isNotEmpty()) {
            // Take the last resumed NavHostFragment of this manager
            val parentSupportFragment = fm.fragments.lastOrNull { navHostHashes.contains(it.hashCode()) }

            // and report its last VirtuoFragment as resumed again
            val childFragment = parentSupportFragment?.childFragmentManager?.fragments?.lastOrNull { it is VirtuoFragment }
            if (childFragment != null) {
                // When another fragment pauses over a resumed NavHostFragment, the host's last
                // VirtuoFragment child is reported resumed before the pause event.
                dispatchToInterceptors(activity, childFragment, Interceptor.InterceptorEvent.OnResumed, true)
            }
        }
        intercept(activity, f, Interceptor.InterceptorEvent.OnPaused)
    }

    override fun onFragmentResumed(
        fm: FragmentManager,
        f: Fragment,
    ) {
        if (f is NavHostFragment) {
            // Recorded before dispatch so a later pause of another fragment can find this host.
            navHostHashes.add(f.hashCode())
        }
        intercept(activity, f, Interceptor.InterceptorEvent.OnResumed)
    }

    override fun onFragmentStarted(
        fm: FragmentManager,
        f: Fragment,
    ) {
        intercept(activity, f, Interceptor.InterceptorEvent.OnStarted)
    }

    override fun onFragmentStopped(
        fm: FragmentManager,
        f: Fragment,
    ) {
        intercept(activity, f, Interceptor.InterceptorEvent.OnStopped)
    }

    /**
     * The objective of this method is to check if the current Fragment that we are working on (that
     * we received from the [FragmentManager.FragmentLifecycleCallbacks]) is the one that
     * should not be taken into account.
     */
    private fun dispatchToInterceptors(
        activity: Activity,
        fragment: Fragment?,
        event: Interceptor.InterceptorEvent,
        isTriggeredFromBackPress: Boolean,
    ) {
        // The fragment in containerId of the activity's manager is the reference screen. Events
        // for any other fragment are dropped unless triggered by a back press.
        val currentFragment = this.activity.supportFragmentManager.findFragmentById(this.containerId)
        VLog.debug("component: ${fragment?.javaClass?.simpleName} event: $event")
        val currentNavHostFragment =
            if (currentFragment != null) {
                // When enabled, the top child of the NavHostFragment is the current screen
                val tmp = currentFragment.takeIf { navHostEnabled && currentFragment is NavHostFragment }
                tmp?.childFragmentManager?.fragments?.lastOrNull()
            } else {
                null
            }

        // Otherwise, check whether the presenter's annotation declares a nested fragment container
        var usesNestedContainer = false
        val currentChildFragment: Fragment? =
            currentNavHostFragment ?: let child@{
                val tmp = currentFragment as? BaseFragment
                if (tmp == null) {
                    return@child null
                }

                tmp.let {
                    val annotation = it.presenter?.javaClass?.getAnnotation(AnalyticsLoggerAnnotation::class.java)
                    if (annotation != null && annotation.fragmentContainerIdentifier != -1) {
                        usesNestedContainer = true
                        tmp.childFragmentManager.fragments.lastOrNull()
                    } else {
                        null
                    }
                }
            }

        // Falls back to the container fragment when there is neither a NavHost child nor a nested
        // container child.
        val childFragment: Fragment? = currentChildFragment ?: currentFragment

        // The fragment forwarded to the interceptors: the top fragment of the nested container when
        // one is declared, else the received one
        val dispatchedFragment: Fragment? = if (usesNestedContainer) currentChildFragment else fragment

        if (childFragment != fragment && !isTriggeredFromBackPress) {
            // It sounds that the current screen that we are requesting to be rendered, is not the one
            // that should be received, then we simply ignore it.
            return
        }

        if (event == Interceptor.InterceptorEvent.OnResumed) {
            // For example, class X with hash 42 gives "X-42". A null fragment gives "null-null".
            val componentKey = "${dispatchedFragment?.javaClass?.simpleName}-${dispatchedFragment?.hashCode()}"

            val isDuplication = lastResumedKey == componentKey
            if (isDuplication) {
                return
            }
            val isVirtuoFragment = dispatchedFragment as? VirtuoFragment
            // Only VirtuoFragments with a presenter are reported as resumed. Others stop here
            // without updating lastResumedKey, so they do not block a later fragment.
            if (isVirtuoFragment?.presenter == null) {
                return
            }
            lastResumedKey = componentKey
        }

        // Events other than OnResumed are never deduplicated.
        interceptors.forEach { it.intercept(activity, dispatchedFragment, event) }
    }

    companion object {
        fun unregister(observer: AnalyticsFragmentObserver) {
            // Removes this observer both as lifecycle callbacks and as back stack listener of the
            // activity's supportFragmentManager.
            observer.activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(observer)

            observer.activity.supportFragmentManager.removeOnBackStackChangedListener(observer)
        }
    }
}
