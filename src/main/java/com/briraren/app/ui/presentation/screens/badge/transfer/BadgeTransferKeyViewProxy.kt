/*
 * Connects the badge-entry layout to the presenter. Each change to the badge input shows the
 * confirm button only while the presenter judges the number valid, and the keyboard's validate
 * action submits a valid number. Loading state and messages coming from the presenter are rendered
 * here.
 */
package com.briraren.app.ui.presentation.screens.badge.transfer

import android.view.View
import app.ui.clicks.ViewClickRouter
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentBadgeTransferKeyBinding
import com.briraren.app.ui.view.OnValidateActionListener
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class BadgeTransferKeyViewProxy(val viewBinding: FragmentBadgeTransferKeyBinding) : BaseViewProxy<BadgeTransferKeyDef.IPresenter>(viewBinding),
    BadgeTransferKeyDef.IView {

    init {
        // The close item's arm of the merged app.callbacks.SwitchingCallback, written in place.
        viewBinding.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_close) {
                presenter.close()
                return@setOnMenuItemClickListener true
            }
            // Any other menu item is reported as not handled.
            false
        }

        viewBinding.badgeInput.onBadgeNumberChanged = { badgeNumber ->
            viewBinding.confirmBadgeNumber.visibility = if (presenter.isBadgeValid(badgeNumber)) View.VISIBLE else View.GONE
        }

        viewBinding.confirmBadgeNumber.setOnClickListener(ViewClickRouter(this))

        viewBinding.badgeInput.setOnEditorActionListener(
            OnValidateActionListener({
                // An invalid number does nothing; a valid one hides the keyboard before it is
                // submitted.
                viewBinding.badgeInput.currentBadgeNumber.takeIf { presenter.isBadgeValid(it) }?.let { badgeNumber ->
                    AndroidUtil.hideKeyboard(presenter.activity)
                    presenter.setBadgeNumber(badgeNumber)
                }
            })
        )
    }

    override fun setLoading(isLoading: Boolean) {
        // Disabling confirm while loading blocks a second submission from that button.
        viewBinding.confirmBadgeNumber.isEnabled = !isLoading
        viewBinding.jumpingLoader.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun showMessage(message: String, onClickListener: (() -> Unit)?) {
        viewBinding.snackView.showMessage(message, true, true, onClickListener)
    }

    fun setMaxBadgeLength(maxLength: Int) {
        // Forwarded to the badge input; the presenter calls this once during its init.
        viewBinding.badgeInput.setBadgeMaxLength(maxLength)
    }
}
