/*
 * Drives the splash screen. On construction it waits on remote feature config and hands
 * FeatureRefreshListener a callback that fetches data. Results come back through onUserLoaded,
 * which identifies the user to analytics, or through onDataLoadFailed. On failure, an HTTP 401
 * logs out, clears the session and opens login, while any other error shows the retry button.
 * requestData repeats the fetch, and startDelayedLoad moves on through PivotActivity. Both
 * managers resolve lazily from one shared Koin scope.
 */
package com.briraren.app.ui.presentation.screens.splash

import android.content.Intent
import android.os.Handler
import androidx.lifecycle.ViewModel
import com.google.android.gms.tasks.Task
import app.feature.listeners.FeatureRefreshListener
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.model.server.User
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.activity.PivotActivity
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.login.LoginActivity
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier

@AnalyticsLoggerAnnotation(tag = "splashscreen")
class SplashPresenter(
    dataProvider: SplashDef.IDataProvider,
    view: SplashDef.IView,
    override var coroutineScope: CoroutineScope,
    override val viewModel: ViewModel? = null
) : BasePresenter<SplashDef.IDataProvider, SplashDef.IView>(dataProvider, view),
    SplashDef.IPresenter {

    // both managers are resolved from the environment scope
    private val analyticsManagerLazy: Lazy<AnalyticsManager> = lazy {
        // Both lazies use the same scope id, so whichever resolves first creates the scope and the
        // other reuses it.
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment"))
            .get<AnalyticsManager>()
    }
    private val featureManagerLazy: Lazy<FeatureManager> = lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment"))
            .get<FeatureManager>()
    }

    init {
        @Suppress("UNCHECKED_CAST")
        val featureManager = featureManagerLazy.value
        val onFeaturesLoaded: () -> Unit = { dataProvider.fetchData() }
        // If the initial config task already succeeded, fresh values are fetched and activated;
        // otherwise the presenter waits for that pending task to complete.
        if (featureManager.configTask.isSuccessful) {
            (featureManager.getRemoteConfig().fetchAndActivate() as Task<Any>).addOnCompleteListener(
                FeatureRefreshListener(featureManager, onFeaturesLoaded, 0)
            )
        } else {
            (featureManager.configTask as Task<Any>).addOnCompleteListener(
                FeatureRefreshListener(featureManager, onFeaturesLoaded, 1)
            )
        }
    }

    override fun onUserLoaded(user: User?) {
        analyticsManagerLazy.value.identifyUser(user, "token")
    }

    override fun onDataLoadFailed(t: Throwable?) {
        VLog.error("onDataLoadFail()")
        // e is null when t is null or holds no API exception, which sends the flow to the retry
        // branch.
        val e = t?.findApiException()
        if (e?.statusCode == 401) {
            analyticsManagerLazy.value.logout("automatic")
            dataProvider.clearSession()
            // If the activity is already gone, the session is still cleared but no login screen
            // opens.
            activity?.apply {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
        } else {
            view.showRetryButton()
        }
    }

    override fun startDelayedLoad() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a Looper thread; the delay is 500 ms. PivotActivity then opens home or login.
        Handler().postDelayed({
            // Nothing happens if the activity is gone by then; finish removes the splash from the
            // back stack.
            activity?.let {
                PivotActivity.start(it)
                it.finish()
            }
        }, 500L)
    }

    override fun requestData() {
        // This is the same fetch the feature callback triggers, run again from the retry button.
        dataProvider.fetchData()
    }
}
