package com.briraren.app.core.manager

import java.lang.annotation.Inherited
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * This annotation configures how the annotated screen is reported to analytics.
 *
 * It could be attached to a [BasePresenter], directly to a [Fragment] or to an activity.
 *
 * Refer to [AnalyticsFragmentObserver] and [AnalyticsScreenNameSender] classes to see how we handle this interface to log data
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Inherited
@Retention(AnnotationRetention.RUNTIME)
annotation class AnalyticsLoggerAnnotation(
    val analyticsEnabled: Boolean = true,

    // Identifier of a nested fragment container holding the current screen, -1 when there is none
    val fragmentContainerIdentifier: Int = -1,

    // Screen name used when none is provided by an [AsyncAnalyticsRetriever]
    val tag: String = "",
)
