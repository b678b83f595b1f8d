package com.briraren.app.ui.presentation.screens.badge.transfer

import android.view.View
import app.callbacks.SwitchingCallback
import app.ui.clicks.ViewClickRouter
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentBadgeTransferKeyBinding
import com.briraren.app.ui.view.OnValidateActionListener
import com.briraren.presentation.viewproxy.BaseViewProxy

class BadgeTransferKeyViewProxy(private val binding: FragmentBadgeTransferKeyBinding) : BaseViewProxy<BadgeTransferKeyDef.IPresenter>(binding),
    BadgeTransferKeyDef.IView {

    init {
        binding.toolbar.setOnMenuItemClickListener(SwitchingCallback(this))

        binding.badgeInput.onBadgeNumberChanged = { badgeNumber ->
            binding.confirmBadgeNumber.visibility = if (presenter.isBadgeValid(badgeNumber)) View.VISIBLE else View.GONE
        }

        binding.confirmBadgeNumber.setOnClickListener(ViewClickRouter(this))

        binding.badgeInput.setOnEditorActionListener(
            OnValidateActionListener({
                // The editor action submits only a valid number; an invalid one is silently
                // ignored. The keyboard is hidden before the request starts.
                binding.badgeInput.currentBadgeNumber.takeIf { presenter.isBadgeValid(it) }?.let { badgeNumber ->
                    AndroidUtil.hideKeyboard(presenter.activity)
                    presenter.setBadgeNumber(badgeNumber)
                }
            })
        )
    }

    override fun setLoading(isLoading: Boolean) {
        // Disabling confirm during a request blocks repeated taps on the button.
        binding.confirmBadgeNumber.isEnabled = !isLoading
        binding.jumpingLoader.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun showMessage(message: String, onClickListener: (() -> Unit)?) {
        binding.snackView.showMessage(message, true, true, onClickListener)
    }

    fun setMaxBadgeLength(maxLength: Int) {
        binding.badgeInput.setBadgeMaxLength(maxLength)
    }
}
