package com.briraren.app.ui.view

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.ui.listeners.SnackDismissListener
import com.briraren.app.R.styleable
import com.briraren.app.databinding.BlueSnackMessageBinding
import com.virtuo.preparators.R

/**
 * Displays the message snack bar view inside the activity.
 */
class MessageSnackView(ctx: Context, attrs: AttributeSet?) : LinearLayout(ctx, attrs, DEFAULT_STYLE_FLAG, DEFAULT_STYLE_FLAG)  {
    private var stickyBinding: BlueSnackMessageBinding? = null
    private var snackBinding: BlueSnackMessageBinding? = null

    /**
     * Mode 0 reuses one view per kind, sticky or transient. Any other value, including the default
     * 1, inflates a new view for every message.
     */
    private var transientDisplayMode = 1
    private var stickyDisplayMode = 1

    /**
     * Keyed by the hashCode of the message root, so that a reused view's pending dismissal can be
     * found and cancelled.
     */
    private val pendingDismissals =
        mutableMapOf<Int, Runnable>()
    private val stickyBackground: Drawable
    private val snackBackground: Drawable

    init {
        context.theme.obtainStyledAttributes(attrs, styleable.MessageSnackView, 0, 0).apply {
            // Attribute index 1 sets the transient mode and index 0 the sticky mode. Both default
            // to 1.
            transientDisplayMode = this.getInt(1, 1)
            stickyDisplayMode = this.getInt(0, 1)
            this.recycle()
        }
        // Animates snack views as they are added and removed.
        layoutTransition = LayoutTransition()
        orientation = LinearLayout.VERTICAL
        stickyBackground = createGradient(
            this, intArrayOf(
                ContextCompat.getColor(context, R.color.catalinaSalmon),
                ContextCompat.getColor(context, R.color.catalinaLightPeach)
            )
        )
        snackBackground = createGradient(
            this, intArrayOf(
                ContextCompat.getColor(context, R.color.catalinaUglyBlueTwo),
                ContextCompat.getColor(context, R.color.catalinaDustyBlue)
            )
        )
        // The layout editor preview shows a sample transient message that is not auto-dismissed.
        if (isInEditMode) {
            showSnack("SnackMessage", false, false)
        }
    }

    /**
     * Cancels the pending automatic dismissal of a snack message.
     *
     * @param binding the binding of the snack message.
     */
    fun cancelDismiss(binding: BlueSnackMessageBinding) {
        val key = binding.root.hashCode()
        pendingDismissals[key]?.let { cancel ->
            removeCallbacks(cancel)
            pendingDismissals.remove(key)
        }
    }

    /**
     * Displays any kind of message in a snack bar.
     *
     * @param message the raw message that will be displayed
     * @param isSticky uses the sticky binding and background
     * @param dismissSnack removes the message after a delay
     * @param onTap action executed when tapping on the message snack bar
     */
    fun showMessage(
        message: CharSequence,
        isSticky: Boolean,
        dismissSnack: Boolean,
        onTap: (() -> Unit)? = null
    ): BlueSnackMessageBinding {
        val binding: BlueSnackMessageBinding? = when {
            isSticky -> if (stickyDisplayMode == 0) stickyBinding else null
            transientDisplayMode == 0 -> snackBinding
            else -> null
        }

        // The old timer is cancelled first, so it cannot dismiss the new message on a reused view
        // early.
        binding?.let { cancelDismiss(it) }
        // A freshly inflated view also becomes the stored binding for its kind, even when the mode
        // does not reuse it.
        val messageBinding = binding ?: BlueSnackMessageBinding
            .inflate(LayoutInflater.from(context), this, false)
            .also { it ->
                when {
                    isSticky -> stickyBinding = it
                    else -> snackBinding = it
                }
            }
        messageBinding.root.background = if (isSticky) stickyBackground else snackBackground
        messageBinding.root.text = message
        // A null onTap clears any click listener left over from an earlier message on a reused
        // view.
        messageBinding.root.setOnClickListener(onTap?.let { SnackDismissListener(it, this, messageBinding) })
        // A reused view is already attached, and adding a child that has a parent throws
        // IllegalStateException.
        if (messageBinding.root.parent == null) {
            addView(messageBinding.root)
        }

        if (dismissSnack) {
            val key = messageBinding.root.hashCode()
            // Like SnackDismissListener's click, minus the extra action.
            val dismiss = Runnable {
                removeView(messageBinding.text)
                cancelDismiss(messageBinding)
            }
            pendingDismissals[key] = dismiss
            // Posted on the message's own root, and runs after 3000 ms.
            messageBinding.root.postDelayed(dismiss, 3000L)
        }
        return messageBinding
    }

    companion object {
        // default flag to use for the init
        private const val DEFAULT_STYLE_FLAG = 0

        /**
         * Generates a gradient with specific colors and gradient types.
         *
         * @param colors the array of color to apply
         * @param orientation the orientation of the gradient to display
         * @param gradientType the shape applied to the drawable
         */
        private fun createGradient(
            view: MessageSnackView,
            colors: IntArray,
            orientation: GradientDrawable.Orientation? = GradientDrawable.Orientation.LEFT_RIGHT,
            gradientType: Int = GradientDrawable.LINEAR_GRADIENT
        ): GradientDrawable {
            return GradientDrawable(orientation, colors).apply {
                cornerRadius = 0.0F
                shape = gradientType
            }
        }

        /**
         * Displays any kind of alert in a snack bar
         *
         * @param message the raw message that will be displayed
         * @param isSticky uses the sticky binding and background
         * @param dismissSnack removes the message after a delay
         */
        fun MessageSnackView.showSnack(
            message: CharSequence,
            isSticky: Boolean = false,
            dismissSnack: Boolean = true,
            onTap: (() -> Unit)? = null
        ): BlueSnackMessageBinding {
            // The defaults give a non-sticky message that dismisses itself after the delay.
            return showMessage(
                message = message,
                isSticky = isSticky,
                dismissSnack = dismissSnack,
                onTap = onTap
            )
        }
    }

}
