package com.briraren.app.core.manager

import android.app.Activity
import androidx.fragment.app.Fragment
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.activity.BasePresenterAppCompatActivity
import com.briraren.app.ui.fragment.VirtuoFragment

/**
 * This interceptor sends the screen name to analytics when a screen is resumed.
 */
class AnalyticsScreenNameSender(
    private val analyticsManager: AnalyticsManager,
) : Interceptor {
    /**
     * Only OnResumed sends data. OnPaused only writes a log line, and other events are ignored.
     */
    override fun intercept(
        activity: Activity,
        fragment: Fragment?,
        event: Interceptor.InterceptorEvent,
    ) {
        when (event) {
            Interceptor.InterceptorEvent.OnResumed -> {
                /**
                 * The presenter is used when there is one, else the fragment or, if a [Fragment] is not provided,
                 * the activity is used to obtain the [AnalyticsLoggerAnnotation]
                 */
                val currentComponent: Any =
                    if (fragment != null) {
                        (fragment as? VirtuoFragment)?.presenter ?: fragment
                    } else {
                        (activity as? BasePresenterAppCompatActivity)?.presenter ?: activity
                    }

                // Because the annotation is @Inherited, a subclass of an annotated class also
                // finds it here.
                val annotation = currentComponent.javaClass.getAnnotation(AnalyticsLoggerAnnotation::class.java)
                val retriever = currentComponent as? AsyncAnalyticsRetriever

                // A retriever needs an annotation with analyticsEnabled true to send anything. Its
                // screenName takes priority over the annotation tag.
                if (retriever != null) {
                    // When the annotation exists but analyticsEnabled is false, nothing is sent or
                    // logged.
                    if (annotation != null && annotation.analyticsEnabled) {
                        retriever.getAnalyticsExtras()

                        // Firstly attempt to obtain the screenName from the implementation
                        val screenName = retriever.screenName

                        if (screenName != null) {
                            analyticsManager.setScreenName(screenName)
                        } else if (annotation.tag.isNotBlank()) {
                            // Then, we check if the annotation contains a screen name
                            val tag = annotation.tag
                            analyticsManager.setScreenName(tag)
                        }
                    } else if (annotation == null) {
                        VLog.info("We won't log screen opening for asyncRetriever(${retriever.javaClass.name}) because no annotation is provided")
                    }
                } else {
                    // No async retriever, only the annotation can provide the screen name
                    if (annotation != null && annotation.analyticsEnabled && annotation.tag.isNotBlank()) {
                        // Without a retriever, an annotation with analyticsEnabled true and a
                        // non-blank tag sends the screen name.
                        val tag = annotation.tag
                        analyticsManager.setScreenName(tag)
                    } else {
                        VLog.info("We won't log screen opening for activity(${activity.javaClass.name}) and fragment($fragment) because no screenName is provided")
                    }
                }
            }

            Interceptor.InterceptorEvent.OnPaused -> {
                // If a [Fragment] is not provided, it means that this callback comes from the [BasePresenterAppCompatActivity]
                val currentComponent = fragment ?: activity

                VLog.info("Logging a session 'pause' from the screenOwner '${currentComponent.javaClass.name}'")
            }

            else -> Unit
        }
    }
}
