/*
 * Counts the activities that are between start and stop and remembers the one started last, fed by
 * the activity lifecycle callbacks. Only the start and stop callbacks change this state; the
 * others just log or do nothing.
 */
package com.briraren.app.core.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivitiesWatcher : Application.ActivityLifecycleCallbacks {

    var startedActivityCount = 0
        private set

    var currentActivity: Activity? = null
        private set

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        VLog.error("onActivityCreated: $activity")
    }

    override fun onActivityStarted(activity: Activity) {
        VLog.error("onActivityStarted: $activity")
        // Each start adds one and each stop removes one, so two starts and one stop leave 1, and 0
        // means nothing is started.
        startedActivityCount++
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        // no-op
    }

    override fun onActivityPaused(activity: Activity) {
        // no-op
    }

    override fun onActivityStopped(activity: Activity) {
        VLog.error("onActivityStopped: $activity")
        startedActivityCount--

        if (currentActivity == activity) {
            // A new activity starts before the previous one stops, so the older one's stop must
            // not clear the newer one; the equality check keeps it.
            currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // no-op
    }

    override fun onActivityDestroyed(activity: Activity) {
        VLog.error("onActivityDestroyed: $activity")
    }
}
