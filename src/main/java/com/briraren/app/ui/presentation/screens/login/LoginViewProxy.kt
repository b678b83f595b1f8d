/*
 * Binds the login layout to the presenter and keeps the form's validation state. Every edit of
 * either field clears all error marks. The confirm button is then enabled only while the email
 * matches emailPattern and the password has at least six characters. The confirm button and the
 * keyboard action on the password field both run validateForm. validateForm marks invalid fields
 * and calls presenter.login only when both fields are valid. The presenter then reports back
 * through showLoading, showMessage and showEmailNotKnown.
 */
package com.briraren.app.ui.presentation.screens.login

import android.text.Annotation
import android.text.Spannable
import android.view.View
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.emailPattern
import com.briraren.app.databinding.ActivityLoginBinding
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.briraren.app.ui.view.MessageSnackView.Companion.showSnack
import com.briraren.app.ui.view.OnValidateActionListener
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class LoginViewProxy(private val binding: ActivityLoginBinding) :
    BaseViewProxy<LoginDef.IPresenter>(binding), LoginDef.IView {

    init {
        // Fired by the password field's editor action: hides the keyboard, then runs the same
        // validation as the confirm button.
        val emailListener = OnValidateActionListener {
            AndroidUtil.hideKeyboard(presenter.activity)
            validateForm()
        }

        binding.passwordInput
            .apply {
                setOnEditorActionListener(emailListener)
            }

        binding.forgotPasswordTextview
            .apply {
                setOnClickListener { presenter.onForgotPassword() }
            }

        binding.emailInput
            .apply {
                doAfterTextChanged {
                    updateValidationState()
                }
            }
        binding.passwordInput
            .apply {
                doAfterTextChanged {
                    updateValidationState()
                }
            }
        ({ login: String, password: String ->
            binding.emailInput.setText(login)
            binding.passwordInput.setText(password)
        })

        binding.confirmButton
            .apply {
                setOnClickListener { validateForm() }
            }

        binding.notAnExpertMessage
            .apply {
                setOnClickListener { presenter.openCustomerApp() }
            }

        VirtuoEmphasizeText.create(binding.notAnExpertMessage.context)
            .apply {
                setTextRes(R.string.customer_app_cta)
                setEmphasized(true)
            }.attachTo(binding.notAnExpertMessage)

        VirtuoEmphasizeText.create(binding.loginTitle.context)
            .apply {
                setTextRes(R.string.login_title)
                setEmphasized(true)
            }
            .attachTo(binding.loginTitle)

        // The label shows the emphasized wrong-password text, three spaces, then the
        // forgot-password tip. Only the tip is wrapped in an Annotation whose value is "rounded".
        // Tapping anywhere on the label opens forgot password.
        VirtuoEmphasizeText.create(binding.passwordError.context)
            .apply {
                setTextRes(R.string.password_wrong)
                setEmphasized(true)
            }
            .buildSpannable()
            .apply {
                binding.passwordError.text = this
                    .append("   ")
                    .append(
                        resources.getString(R.string.password_tip_cta),
                        Annotation("", "rounded"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
            }
        binding.passwordError.setOnClickListener { presenter.onForgotPassword() }
    }

    /**
     * Clears every error mark, including the failed-login state set by showEmailNotKnown, so stale
     * errors vanish as soon as the user types. Unlike validateForm, it never sets new errors.
     */
    private fun updateValidationState() {
        this.apply {
            binding.emailInput.error = null
            binding.passwordError.visibility = View.GONE
            binding.forgotPasswordTextview.visibility = View.VISIBLE
            binding.passwordInput.error = null
            val isValid = isEmailValid() && isPasswordValid()
            binding.confirmButton.isEnabled = isValid
            binding.confirmButton.setIconResource(R.drawable.popin_validation_icon)
        }
    }


    /**
     * Used for a business login failure. Shows the password error label with its tip, hides the
     * separate forgot-password link and marks the email field as unknown.
     */
    override fun showEmailNotKnown() {
        updatePasswordError(true)
        binding.emailInput.error = resources.getString(R.string.email_not_known)
    }

    override fun showLoading(loading: Boolean) {
        binding.loadingGroup.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * sticky receives the presenter's canBeRetried flag unchanged.
     */
    override fun showMessage(message: String, sticky: Boolean) {
        binding.snackContainer.showSnack(message, sticky)
    }

    /**
     * Null field text counts as invalid.
     */
    private fun isEmailValid() = binding.emailInput.text?.toString()?.let { emailPattern.matcher(it).matches() } ?: false

    /**
     * Needs at least six characters: "abc12" (length 5) fails, "abc123" passes.
     */
    private fun isPasswordValid() = (binding.passwordInput.text?.toString()?.length ?: 0) > 5


    private fun validateForm() {
        val email = binding.emailInput.text.toString()
        var validEmail = isEmailValid()
        if (!validEmail) {
            binding.emailInput.error = resources.getString(R.string.email_error)
        }

        val password = binding.passwordInput.text.toString()
        var validPassword = isPasswordValid()
        // While the failed-login label is visible, the password field is left alone so the label
        // stays. Otherwise the length rule marks the field.
        if (binding.passwordError.visibility != View.VISIBLE) {
            updatePasswordError(false)
        }

        // The button state is recomputed here as well, matching what updateValidationState sets on
        // each edit.
        binding.confirmButton.isEnabled = validEmail && validPassword
        binding.confirmButton.setIconResource(R.drawable.popin_validation_icon)

        if (validEmail && validPassword) {
            presenter.login(email, password)
        }
    }

    /**
     * true means the server rejected the login: the tip label is shown and the field error
     * cleared. false applies the local length rule, which hides the label and then sets or clears
     * the field error. The standalone forgot-password link is visible exactly when the label is
     * not.
     */
    private fun updatePasswordError(isFailedLogin: Boolean) {
        VLog.error("isFailedLogin=$isFailedLogin")
        if (isFailedLogin) {
            binding.passwordError.visibility = View.VISIBLE
            binding.passwordInput.error = null

        } else {
            val isValidPassword = isPasswordValid()
            VLog.error("isPasswordValid=$isValidPassword")

            if (!isValidPassword) {
                binding.passwordError.visibility = View.GONE
                binding.passwordInput.error = resources.getString(R.string.create_account_password_error)
            } else {
                binding.passwordError.visibility = View.GONE
                binding.passwordInput.error = null
            }
        }

        binding.forgotPasswordTextview.visibility = if (isFailedLogin) View.GONE else View.VISIBLE
    }
}
