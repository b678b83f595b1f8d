/*
 * Splash view whose only control is a retry button. The button is hidden at start and shown by the
 * presenter after a non-401 load failure; tapping it asks the presenter to request data again.
 */
package com.briraren.app.ui.presentation.screens.splash

import android.view.View
import com.briraren.app.databinding.ActivitySplashBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class SplashViewProxy(private val binding: ActivitySplashBinding) :
    BaseViewProxy<SplashDef.IPresenter>(binding), SplashDef.IView {

    init {
        binding.retryButton.visibility = View.GONE
        binding.retryButton.setText(R.string.error_retry)
        // presenter is read only when the button is tapped, not during init.
        binding.retryButton.setOnClickListener { presenter.requestData() }
    }

    override fun showRetryButton() {
        binding.retryButton.visibility = View.VISIBLE
    }
}
