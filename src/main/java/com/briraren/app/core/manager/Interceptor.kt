/*
 * Contract for hooks called with an activity, an optional fragment and a lifecycle event, so one
 * implementation can react to both activity and fragment transitions.
 */
package com.briraren.app.core.manager

import android.app.Activity
import androidx.fragment.app.Fragment

interface Interceptor {

    /**
     * Pre, plain and post variants for each lifecycle step, plus the save-state step.
     */
    enum class InterceptorEvent {
        OnPreCreated,
        OnCreated,
        OnPostCreate,
        OnPreStarted,
        OnStarted,
        OnPostStarted,
        OnPreResumed,
        OnResumed,
        OnPostResumed,
        OnPrePaused,
        OnPaused,
        OnPostPaused,
        OnPreStopped,
        OnStopped,
        OnPostStopped,
        OnPreDestroyed,
        OnDestroyed,
        OnPostDestroyed,
        OnPreSaveInstanceState,
        OnActivitySaveInstanceState,
        OnPostSaveInstanceState
    }

    fun intercept(activity: Activity, fragment: Fragment?, event: InterceptorEvent)
}
