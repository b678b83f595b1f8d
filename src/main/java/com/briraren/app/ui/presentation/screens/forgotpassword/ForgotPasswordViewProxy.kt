/*
 * Connects the forgot-password layout to the presenter. The confirm button and the keyboard action
 * both run the same validation before submitting. The license field stays hidden until
 * showLicenseField is called, and loading and messages appear through a loading group and a
 * snackbar container.
 */
package com.briraren.app.ui.presentation.screens.forgotpassword

import android.view.View
import android.view.inputmethod.EditorInfo
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.emailPattern
import com.briraren.app.databinding.ActivityForgotPasswordBinding
import com.briraren.app.ui.view.MessageSnackView.Companion.showSnack
import com.briraren.app.ui.view.OnValidateActionListener
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class ForgotPasswordViewProxy(private val binding: ActivityForgotPasswordBinding) :
    BaseViewProxy<ForgotPasswordDef.IPresenter>(binding), ForgotPasswordDef.IView {

    /**
     * Attached to whichever field is last in the form, so the keyboard action submits from there.
     */
    private val editorListener: OnValidateActionListener = OnValidateActionListener {
        AndroidUtil.hideKeyboard(presenter.activity)
        submitForm()
    }

    init {
        binding.matToolbar.setOnMenuItemClickListener {
            presenter.activity?.finish()
            true
        }
        binding.confirm.setOnClickListener { submitForm() }
        binding.email.setOnEditorActionListener(editorListener)
        binding.license.doAfterTextChanged { editable -> validateLicense(editable?.toString()) }
    }

    override fun showLicenseField() {
        binding.license.visibility = View.VISIBLE
        binding.license.setOnEditorActionListener(editorListener)
        // Once the license field appears, the email field's action only moves to the next field,
        // and only the license field submits.
        binding.email.setOnEditorActionListener(null)
        binding.email.setImeOptions(EditorInfo.IME_ACTION_NEXT)
    }

    override fun showLoading(load: Boolean) {
        binding.loadingGroup.visibility = if (load) View.VISIBLE else View.GONE
    }

    override fun showMessage(message: String, error: Boolean) {
        binding.snackContainer.showSnack(message, error)
    }

    private fun submitForm() {
        val mail = binding.email.text?.toString() ?: ""
        val mailValid = emailPattern.matcher(mail).matches()
        if (!mailValid) {
            binding.email.error = binding.root.context.getString(R.string.email_error)
        }
        // Blank input becomes null, so an empty license is sent as absent.
        val license: String? = binding.license.text?.toString()?.takeIf { it.isNotBlank() }
        // Both checks run before this test, so a bad email and a missing license show their errors
        // together.
        if (validateLicense(license) && mailValid) {
            AndroidUtil.hideKeyboard(presenter.activity)
            presenter.submitReset(mail, license)
        }
    }

    private fun validateLicense(text: String?): Boolean {
        // A license is required only after the server has asked for one. Before that, any text,
        // including none, passes.
        if (presenter.isLicenseRequired() && text.isNullOrBlank()) {
            binding.license.error = binding.root.context.getString(R.string.forgot_password_with_license_message)
            return false
        }
        binding.license.error = null
        return true
    }
}
