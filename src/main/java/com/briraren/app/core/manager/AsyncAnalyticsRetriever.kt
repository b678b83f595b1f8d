package com.briraren.app.core.manager

import android.os.Bundle

/**
 * Checked on the presenter, fragment or activity by AnalyticsScreenNameSender. A non-null
 * screenName here overrides the annotation tag.
 */
interface AsyncAnalyticsRetriever {
    /**
     * Optional arguments to be added to the [AnalyticsEvent]
     */
    fun getAnalyticsExtras(): Bundle? = null

    /**
     * Returns the screen name data using this retriever instead of using the annotation
     */
    val screenName: String?

    /** Same as [AnalyticsLoggerAnnotation.analyticsEnabled] **/
    fun analyticsEnabled(): Boolean = true

    /** Same as [AnalyticsLoggerAnnotation.fragmentContainerIdentifier] **/
    fun fragmentContainerIdentifier(): Int = -1
}
