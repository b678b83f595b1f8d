/*
 * Routes an incoming deep link by the prefix of its URI path. Intervention and convoy paths send
 * the home container to the global home destination. A feature path stores a local feature
 * override and restarts from the splash screen. A reset path clears the device registration and
 * restarts the same way. Missing, blank or unknown paths do nothing. The activity's presenter must
 * be a HomeContainerPresenter.
 */
package com.briraren.app.core.manager

import android.content.Intent
import android.net.Uri
import com.briraren.app.HomeNavigationDirections
import com.briraren.app.core.model.Feature
import com.briraren.app.ui.activity.AbsMenuActivity
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter.ScreenName
import com.briraren.app.ui.presentation.screens.splash.SplashActivity
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.StringQualifier

/**
 * A helper to handle deeplinks and universal links
 */
object ExternalUrlManager {
    fun handleUrl(activity: AbsMenuActivity, uri: Uri, deviceManager: DeviceManager) {
        val path = uri.path ?: return
        if (path.isBlank()) {
            return
        }

        // The cast runs before any path is matched, so every link, including feature and reset
        // links, requires this presenter type.
        val presenter = activity.presenter as HomeContainerPresenter
        val screen = when {
            path.startsWith("/interventions/next") -> {
                HomeNavigationDirections.actionGlobalHome()
            }
            path.startsWith("/interventions/past") -> {
                HomeNavigationDirections.actionGlobalHome()
            }
            path.startsWith("/interventions/mission") -> {
                HomeNavigationDirections.actionGlobalHome()
            }
            path.startsWith("/convoys/mission") -> {
                HomeNavigationDirections.actionGlobalHome()
            }
            // The when branches are tested from top to bottom. Any path starting with /convoys
            // that is not a convoy mission ends here.
            path.startsWith("/convoys") -> {
                HomeNavigationDirections.actionGlobalHome()
            }
            path.startsWith("/feature") -> {
                // For /feature/<key>/<action>, segment 1 is the feature key. An unknown or absent
                // key makes the link a no-op, apart from the return below.
                val key = uri.pathSegments?.getOrNull(1)
                val feature = Feature.values().firstOrNull { it.key == key }
                if (feature != null) {
                    val action = uri.pathSegments?.getOrNull(2)
                    val featureManager = activity.getKoin()
                        .getOrCreateScope("environmentScope", StringQualifier("Environment"))
                        .get<FeatureManager>()
                    // Only the exact words enable and disable force a value. Any other or missing
                    // action removes the override. For example, /feature/x/disable stores false
                    // for the feature whose key is x.
                    when (action) {
                        "enable" -> featureManager.setFeatureOverride(feature, true)
                        "disable" -> featureManager.setFeatureOverride(feature, false)
                        else -> featureManager.setFeatureOverride(feature, null)
                    }
                    // The current task is cleared and the splash screen starts as a new task.
                    val intent = Intent(activity, SplashActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                }

                return
            }

            path.startsWith("/reset-providers") -> {
                deviceManager.clearRegistration()
                val intent = Intent(activity, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                return
            }
            else -> return
        }

        if (screen != null) {
            // Every routed path is navigated with the POOL screen name.
            presenter.navigate(screen, ScreenName.POOL)
        }
    }
}
