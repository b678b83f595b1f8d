/*
 * Supplies the login screen's layout and builds its presenter, wiring a new LoginDataProvider and
 * a view proxy over the bound layout into a LoginPresenter that runs its coroutines in the
 * activity's lifecycle scope.
 */
package com.briraren.app.ui.presentation.screens.login

import android.view.View

import androidx.lifecycle.lifecycleScope

import com.briraren.app.databinding.ActivityLoginBinding
import com.briraren.app.ui.activity.AbsActivity
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

class LoginActivity : AbsActivity() {


    override fun createPresenter(): BasePresenter<*, *> {
        val provider = LoginDataProvider()
        // Needs the layout from getLayoutId to be set already.
        val view = findViewById<View>(R.id.loginScreen)!!

        val proxy = LoginViewProxy(ActivityLoginBinding.bind(view))

        return LoginPresenter(
            provider,
            proxy,
            lifecycleScope
        )
    }

    override fun getLayoutId(): Int {
        // This layout must contain the loginScreen view that createPresenter looks up.
        return R.layout.activity_login
    }
}
