package com.briraren.app.ui.presentation.screens.login

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.briraren.app.databinding.ActivityLoginBinding
import com.briraren.app.ui.activity.AbsActivity
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.view.JumpingDotLoader
import com.briraren.app.ui.view.MessageSnackView
import com.briraren.app.ui.view.PopinEditText
import com.briraren.app.ui.view.RoundedBgTextView
import com.virtuo.preparators.R

/**
 * Screen for the login form; all its lookups and services are wired in createPresenter.
 */
class LoginActivity : AbsActivity() {


    override fun createPresenter(): BasePresenter<*, *> {
        val provider = LoginDataProvider()
        // Needs the layout from getLayoutId to be set already; a null here fails the
        // ConstraintLayout cast below.
        val view = findViewById<View>(R.id.loginScreen)

        // Looks up a child of the login screen and fails on the first missing one
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Arguments are positional in the binding's constructor order; swapping two of the same
        // type, such as the PopinEditTexts or Guidelines, still compiles. The root also fills the
        // loginScreen slot. Any missing id throws before the binding exists.
        val proxy = LoginViewProxy(
            ActivityLoginBinding(
                view as ConstraintLayout,
                requireChild<ExtendedFloatingActionButton>(R.id.confirm_button),
                requireChild<PopinEditText>(R.id.emailInput),
                requireChild<Guideline>(R.id.endGuideline),
                requireChild<TextView>(R.id.forgot_password_textview),
                requireChild<JumpingDotLoader>(R.id.jumpingLoader),
                requireChild<View>(R.id.loadingBackground),
                requireChild<Group>(R.id.loadingGroup),
                view,
                requireChild<TextView>(R.id.login_title),
                requireChild<TextView>(R.id.notAnExpertMessage),
                requireChild<RoundedBgTextView>(R.id.passwordError),
                requireChild<PopinEditText>(R.id.passwordInput),
                requireChild<MessageSnackView>(R.id.snackContainer),
                requireChild<Guideline>(R.id.startGuideline)
            )
        )

        // lifecycleScope is tied to this activity, so login work launched through the presenter is
        // cancelled when it is destroyed.
        return LoginPresenter(
            provider,
            proxy,
            lifecycleScope
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }
}
