/*
 * Watches every activity lifecycle callback and forwards each one as an InterceptorEvent to the
 * configured interceptors. For activities that declare a fragment container, it also attaches an
 * AnalyticsFragmentObserver to their support fragment manager. Screen configuration comes from the
 * presenter if there is one, otherwise the activity, read through AsyncAnalyticsRetriever or
 * AnalyticsLoggerAnnotation. Observers are attached on create and start, detached on stop and
 * destroy, and tracked per activity hash code.
 */
package com.briraren.app.core.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.briraren.app.ui.activity.BasePresenterAppCompatActivity

/**
 * fragmentObserving decides whether any fragment observer is attached at all, while
 * fragmentAnalyticsEnabled is only passed on to each AnalyticsFragmentObserver.
 */
internal class AnalyticsActivityObserver(
    private val interceptors: List<Interceptor>,
    private val fragmentObserving: Boolean,
    private val fragmentAnalyticsEnabled: Boolean
) : Application.ActivityLifecycleCallbacks, Interceptor {

    /**
     * Keyed by Activity.hashCode(), so at most one observer is held per activity instance; entries
     * are dropped on stop or destroy.
     */
    private val observersByActivity = mutableMapOf<Int, AnalyticsFragmentObserver>()

    private fun Activity.resolveScreenInformation(): ScreenAnalyticsInformation? {
        // The presenter, when there is one, carries the screen's analytics configuration
        val target: Any = (this as? BasePresenterAppCompatActivity)?.presenter ?: this
        val annotation = target::class.java.getAnnotation(AnalyticsLoggerAnnotation::class.java)
        // An AsyncAnalyticsRetriever takes precedence over the annotation when both are present,
        // and only this branch supplies extra info.
        return if (target is AsyncAnalyticsRetriever) {
            ScreenAnalyticsInformation(
                analyticsScreenName = target.screenName,
                analyticsExtraInfo = target.getAnalyticsExtras(),
                analyticsEnabled = target.analyticsEnabled(),
                fragmentContainerIdentifier = target.fragmentContainerIdentifier()
            )
        } else if (annotation != null) {
            ScreenAnalyticsInformation(
                analyticsScreenName = annotation.tag,
                analyticsEnabled = annotation.analyticsEnabled,
                fragmentContainerIdentifier = annotation.fragmentContainerIdentifier
            )
        } else {
            // Null means the screen has no analytics configuration, so no fragment observer is
            // attached for it.
            null
        }
    }

    override fun intercept(
        activity: Activity, fragment: Fragment?, event: Interceptor.InterceptorEvent
    ) {
        // Fans the event out in list order; with an empty list the lifecycle callbacks only manage
        // fragment observers.
        interceptors.forEach { it.intercept(activity, fragment, event) }
    }

    private fun Activity.registerFragmentObserver() {
        resolveScreenInformation()
            ?.takeIf {
                // A container id of -1 means there is nothing to watch, and non-AppCompat
                // activities are skipped because the observer needs supportFragmentManager.
                it.fragmentContainerIdentifier != -1 && fragmentObserving && this is AppCompatActivity
            }?.let { information ->
                observersByActivity[hashCode()]?.let {
                    // Create is followed by start, which calls this again, so any earlier observer
                    // for this activity is unregistered before a new one takes its map slot.
                    AnalyticsFragmentObserver.unregister(it)
                }
                val appCompatActivity = this as AppCompatActivity
                val observer = AnalyticsFragmentObserver(
                    appCompatActivity,
                    information.fragmentContainerIdentifier,
                    interceptors,
                    fragmentAnalyticsEnabled
                )
                // Follow the back stack and the fragment lifecycle of the activity
                val fragmentManager = appCompatActivity.supportFragmentManager
                fragmentManager.addOnBackStackChangedListener(observer)
                // Hands the new observer the back stack size as it is at registration time.
                observer.lastBackStackEntryCount = fragmentManager.backStackEntryCount
                // Passing true also delivers callbacks for fragments held in child fragment
                // managers.
                fragmentManager.registerFragmentLifecycleCallbacks(observer, true)
                observersByActivity[hashCode()] = observer
            }
    }

    private fun Activity.unregisterFragmentObserver() {
        observersByActivity[hashCode()]?.let {
            AnalyticsFragmentObserver.unregister(it)
            // Removing the entry lets a later start register afresh; a repeated stop or destroy
            // finds nothing and does nothing.
            observersByActivity.remove(hashCode())
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        intercept(activity, null, Interceptor.InterceptorEvent.OnCreated)
        // Repeats the checks that registerFragmentObserver also makes, so for unqualified
        // activities only the intercept above runs.
        activity.resolveScreenInformation()?.takeIf {
            it.fragmentContainerIdentifier != -1 && fragmentObserving && activity is AppCompatActivity
        }?.let {
            activity.registerFragmentObserver()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        intercept(activity, null, Interceptor.InterceptorEvent.OnDestroyed)
        activity.unregisterFragmentObserver()
    }

    override fun onActivityPaused(activity: Activity) {
        intercept(activity, null, Interceptor.InterceptorEvent.OnPaused)
    }

    override fun onActivityResumed(activity: Activity) {
        intercept(activity, null, Interceptor.InterceptorEvent.OnResumed)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        intercept(activity, null, Interceptor.InterceptorEvent.OnActivitySaveInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {
        intercept(activity, null, Interceptor.InterceptorEvent.OnStarted)
        // When restarted after a stop, the activity gets a fresh observer because stop removed the
        // old one.
        activity.registerFragmentObserver()
    }

    override fun onActivityStopped(activity: Activity) {
        intercept(activity, null, Interceptor.InterceptorEvent.OnStopped)
        activity.unregisterFragmentObserver()
    }
}
