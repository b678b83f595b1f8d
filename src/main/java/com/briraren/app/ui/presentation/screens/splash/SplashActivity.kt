/*
 * Splash activity that assembles its screen: it binds the splash layout, builds the data provider
 * and view proxy, and hands both to the presenter along with the activity's lifecycle scope.
 */
package com.briraren.app.ui.presentation.screens.splash

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.briraren.app.databinding.ActivitySplashBinding
import com.briraren.app.ui.activity.AbsActivity
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

class SplashActivity : AbsActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun createPresenter(): BasePresenter<*, *> {
        val dataProvider = SplashDataProvider()
        // Needs the layout from getLayoutId to be in place already; the !! throws if no
        // splashScreen view is found.
        val binding = ActivitySplashBinding.bind(findViewById<View>(R.id.splashScreen)!!)
        val view = SplashViewProxy(binding)
        return SplashPresenter(dataProvider, view, lifecycleScope)
    }
}
