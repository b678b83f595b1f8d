/*
 * Hosts the forgot-password screen, supplying its layout and a presenter that joins a new data
 * provider, a view proxy bound to the screen's root view, and the activity's lifecycle scope.
 */
package com.briraren.app.ui.presentation.screens.forgotpassword

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.briraren.app.databinding.ActivityForgotPasswordBinding
import com.briraren.app.ui.activity.AbsActivity
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

class ForgotPasswordActivity : AbsActivity() {
    override fun getLayoutId(): Int = R.layout.activity_forgot_password

    override fun createPresenter(): BasePresenter<*, *> {
        // Reset requests run in lifecycleScope, so they are cancelled when the activity is
        // destroyed.
        return ForgotPasswordPresenter(
            ForgotPasswordDataProvider(),
            ForgotPasswordViewProxy(ActivityForgotPasswordBinding.bind(findViewById<View>(R.id.forgotPasswordScreen)!!)),
            lifecycleScope
        )
    }
}
