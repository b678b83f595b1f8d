/*
 * Shows one car key card whose content follows a ConnectionState. setKeyState maps the state to a
 * title and to optional subtitle and call-to-action strings, then toggles which child views are
 * visible. While the state is loading, a spinner icon is shown, and updateSpinAnimation attaches
 * an endless rotation once the icon has a measured size, waiting for the next global layout if it
 * has none yet. For Ready, the message views are hidden and the connected group is shown. Clicks
 * are handed to the caller through the three listener setters.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.databinding.ViewExpertKeyBinding
import com.virtuo.preparators.R

/**
 * View to display an Expert Key.
 */
class ExpertKeyView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(ctx, attrs, 0, 0) {

    /**
     * Passing this as the parent attaches the inflated views directly to this ConstraintLayout.
     */
    private val viewBinding = ViewExpertKeyBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Min and max height are both set to the same dimension, so the card keeps a fixed height
        // whatever its content measures.
        val height = resources.getDimensionPixelSize(R.dimen.expert_key_height)
        maxHeight = height
        minHeight = height
        setBackgroundResource(R.drawable.ugly_blue_gradient)

        // Clickable and focusable so the whole card can take clicks and focus, not only its inner
        // buttons.
        isClickable = true
        isFocusable = true
    }

    fun setPlate(plate: String?) {
        // A null plate shows as empty text instead of leaving the previous plate on screen.
        viewBinding.carPlate.text = plate ?: ""
    }

    fun setKeyState(state: ConnectionState) {
        // Any state the when does not list keeps these defaults: the connecting title, no
        // subtitle, no CTA and no spinner. A value of -1 means no string resource, and the
        // subtitle or CTA stays hidden for it.
        var isReady = false
        var isLoading = false
        var title = R.string.car_connector_connecting
        var sub = -1
        var cta = -1
        when (state) {
            is ConnectionState.Ready -> isReady = true
            // Loading keeps the default connecting title and only turns on the spinner.
            ConnectionState.Loading -> isLoading = true
            ConnectionState.ErrorBluetooth -> {
                title = R.string.car_connector_error_ble_off_title
                sub = R.string.car_connector_error_ble_off_hook
                cta = R.string.car_connector_error_ble_off_cta
            }
            ConnectionState.ErrorBluetoothAuthorize -> {
                title = R.string.car_connector_error_ble_unauthorized_title
                sub = R.string.car_connector_error_ble_unauthorized_hook
                cta = R.string.car_connector_error_ble_unauthorized_cta
            }
            ConnectionState.ErrorInvalidKey -> {
                title = R.string.car_connector_error_invalid_key_title
            }
            // Both states share one title and show neither subtitle nor CTA.
            ConnectionState.ErrorTooLate, ConnectionState.ErrorFatal -> {
                title = R.string.car_connector_error_outdated_key_title
            }
            ConnectionState.NotConnected -> {
                title = R.string.car_connector_error_not_connected_title
                sub = R.string.car_connector_error_not_connected_hook
                cta = R.string.car_connector_error_not_connected_cta
            }
            ConnectionState.ErrorUnknown -> {
                title = R.string.car_connector_error_other_title
                sub = R.string.car_connector_error_other_hook
                cta = R.string.car_connector_error_other_cta
            }
            ConnectionState.ErrorKeyNotDownloaded -> {
                title = R.string.car_connector_error_connection_timeout_title
                sub = R.string.car_connector_error_connection_timeout_hook
                cta = R.string.car_connector_error_connection_timeout_cta
            }
            else -> {}
        }
        // For Ready the title view is gone; its text is still set to the default but is not seen.
        viewBinding.messageTitle.isGone = isReady
        viewBinding.messageTitle.setText(title)
        viewBinding.connectionInProgressIcon.isVisible = isLoading && !isReady
        // Called after the visibility change because updateSpinAnimation starts or clears the
        // rotation depending on whether the icon is visible.
        updateSpinAnimation(viewBinding.connectionInProgressIcon)
        if (sub != -1 && !isReady) {
            viewBinding.messageSubtitle.setText(sub)
            viewBinding.messageSubtitle.isVisible = true
        } else {
            viewBinding.messageSubtitle.isVisible = false
        }
        if (cta != -1 && !isReady) {
            viewBinding.messageCta.setText(cta)
            viewBinding.messageCta.isVisible = true
        } else {
            viewBinding.messageCta.isVisible = false
        }
        viewBinding.connectedGroup.isVisible = isReady
    }

    fun setChipClickListener(clickListener: ((View) -> Unit)?) {
        // The chip is the messageCta view, which is visible only for states that set a CTA string;
        // passing null removes the listener.
        viewBinding.messageCta.setOnClickListener(clickListener)
    }

    fun setLockClickListener(clickListener: ((View) -> Unit)?) {
        viewBinding.lockButton.setOnClickListener(clickListener)
    }

    fun setUnlockClickListener(clickListener: ((View) -> Unit)?) {
        viewBinding.unlockButton.setOnClickListener(clickListener)
    }

    /**
     * Keeps at most one rotation on the view: a hidden view loses its animation and rotation, and
     * a visible view without one gets a new spin.
     */
    private fun updateSpinAnimation(v: View) {
        if (!v.isVisible) {
            v.animation = null
            v.rotationX = 0f
            v.rotationY = 0f

            return
        }

        // An existing animation means the spin is already attached, so repeated setKeyState calls
        // with Loading do not restart it.
        if (v.animation != null) {
            return
        }

        val w = v.width
        val h = v.height

        // The pivot depends on the view size, so wait for the layout pass first
        if (w == 0 || h == 0) {
            // The retry runs on the next layout; if the size is still zero, the retry registers a
            // fresh listener before this one removes itself, so waiting continues until layout
            // gives a size.
            v.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    updateSpinAnimation(v)
                    v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            return
        }

        // Rotates from 360 to 0 degrees about the centre, e.g. a 48x48 px icon turns about (24,
        // 24), one full turn per second, restarting forever.
        val animation = RotateAnimation(
            360f, 0f,
            w.toFloat() / 2, h.toFloat() / 2
        )
        animation.repeatMode = Animation.RESTART
        animation.repeatCount = Animation.INFINITE
        animation.duration = 1000
        v.animation = animation
    }
}
