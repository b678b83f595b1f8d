/*
 * Hosts the home screen and routes the intents it receives. createPresenter builds the presenter
 * from a data provider, a binding of homeContainerView and that view's NavController, so the
 * layout from getLayoutId must already be inflated by then. onCreate and onNewIntent both pass
 * their intent to handleIntent. handleIntent closes the activity when no user is logged in, and
 * otherwise hands a URL to ExternalUrlManager. The reminder job is scheduled only from onCreate,
 * and only when handleIntent did not finish the activity.
 */
package com.briraren.app.ui.presentation.screens.homecontainer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.ExternalUrlManager
import com.briraren.app.core.service.JobServiceUtil
import com.briraren.app.core.util.findNavController
import com.briraren.app.databinding.ActivityHomeContainerBinding
import com.briraren.app.ui.activity.AbsMenuActivity
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

class HomeContainerActivity : AbsMenuActivity() {
    /**
     * Resolved from the Koin "environmentScope" scope, which is created if absent, on first use;
     * only URL handling reads it.
     */
    private val deviceManager: DeviceManager by lazy {
        KoinJavaComponent.getKoin()
            .getOrCreateScope("environmentScope", named("Environment"))
            .get<DeviceManager>()
    }

    override fun createPresenter(): BasePresenter<*, *> {
        val dataProvider = HomeContainerDataProvider()
        val binding = ActivityHomeContainerBinding.bind(findViewById<View>(R.id.homeContainerView)!!)
        val viewProxy = HomeContainerViewProxy(binding)
        // Without a NavController the presenter cannot set its graph, so construction stops here
        // instead of failing later.
        val navController = binding.root.findNavController()
            ?: throw IllegalStateException("ViewBinding $binding does not seem to have a NavController")
        return HomeContainerPresenter(
            dataProvider,
            viewProxy,
            navController,
            lifecycleScope
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_home_container

    private fun handleIntent(intent: Intent) {
        val uriData = intent.data
        // The login check comes first, so a logged-out user never reaches URL handling; when the
        // intent has both a data URI and a "url" extra, only the data URI is used.
        if (!(presenter as HomeContainerPresenter).dataProvider.isUserLoggedIn) {
            finish()
        } else if (uriData != null) {
            ExternalUrlManager.handleUrl(this, uriData, deviceManager)
        } else if (intent.extras?.containsKey("url") == true) {
            val data = Uri.parse(intent.getStringExtra("url"))
            ExternalUrlManager.handleUrl(this, data, deviceManager)
        }
    }

    /**
     * A safe cast, so the call does nothing while the presenter is not a HomeContainerPresenter.
     */
    fun setBottomBarVisible(isVisible: Boolean) {
        (presenter as? HomeContainerPresenter)?.view?.setBottomBarVisible(isVisible)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        // A logged-in user's home hands the reminder job to the scheduler (a logged-out one has finished).
        if (!isFinishing) {
            JobServiceUtil.scheduleReminder(this)
        }
    }

    /**
     * A new intent goes through the same login and URL checks, but the reminder is not scheduled
     * again here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
}
