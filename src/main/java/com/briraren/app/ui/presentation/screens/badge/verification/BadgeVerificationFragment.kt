/*
 * Hosts the badge verification dialog. It builds the layout's binding by hand, looking up each
 * required child by id. It then creates the presenter from a fresh data provider, a view proxy
 * over that binding, the activity-shared transfer view model and the job id from the navigation
 * arguments. A missing child aborts creation with an exception that names it.
 */
package com.briraren.app.ui.presentation.screens.badge.verification

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.briraren.app.databinding.FragmentBadgeVerificationBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.badge.BadgeTransferViewModel
import com.briraren.app.ui.view.JumpingDotLoader
import com.briraren.app.ui.view.MessageSnackView
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BadgeVerificationFragment : BaseDialogFragment() {
    override val layoutId: Int = R.layout.fragment_badge_verification
    /**
     * Koin's sharedViewModel resolves this from the activity's scope, so state written by other
     * screens sharing it, such as the badge value, is seen here.
     */
    private val viewModel by sharedViewModel<BadgeTransferViewModel>()
    /**
     * Read lazily from the fragment arguments through BadgeVerificationFragmentArgs.fromBundle,
     * which throws if jobId is absent or null.
     */
    private val args: BadgeVerificationFragmentArgs by navArgs()

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val provider = BadgeVerificationDataProvider()
        // binds every view of the layout; the id of the first missing one is reported
        var missingId = R.id.confirmBadgeTransfer
        // missingId always holds the id about to be looked up, so when a lookup returns null the
        // throw names that view. For example, if only subtitle is absent, the chain stops with
        // missingId equal to R.id.subtitle.
        val confirmBadgeTransfer = ViewBindings.findChildViewById<MaterialButton>(view, R.id.confirmBadgeTransfer)
        if (confirmBadgeTransfer != null) {
            missingId = R.id.endGuideline
            val endGuideline = ViewBindings.findChildViewById<Guideline>(view, R.id.endGuideline)
            if (endGuideline != null) {
                missingId = R.id.jumpingLoader
                val jumpingLoader = ViewBindings.findChildViewById<JumpingDotLoader>(view, R.id.jumpingLoader)
                if (jumpingLoader != null) {
                    missingId = R.id.retryBadgeTransfer
                    val retryBadgeTransfer = ViewBindings.findChildViewById<MaterialButton>(view, R.id.retryBadgeTransfer)
                    if (retryBadgeTransfer != null) {
                        missingId = R.id.snackContainer
                        val snackContainer = ViewBindings.findChildViewById<MessageSnackView>(view, R.id.snackContainer)
                        if (snackContainer != null) {
                            missingId = R.id.startGuideline
                            val startGuideline = ViewBindings.findChildViewById<Guideline>(view, R.id.startGuideline)
                            if (startGuideline != null) {
                                missingId = R.id.subtitle
                                val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
                                if (subtitle != null) {
                                    missingId = R.id.title
                                    val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                                    if (title != null) {
                                        // The root must be a ConstraintLayout, or this cast throws
                                        // ClassCastException; the children are passed in the same
                                        // order they were looked up.
                                        val binding = FragmentBadgeVerificationBinding(
                                            view as ConstraintLayout,
                                            confirmBadgeTransfer,
                                            endGuideline,
                                            jumpingLoader,
                                            retryBadgeTransfer,
                                            snackContainer,
                                            startGuideline,
                                            subtitle,
                                            title
                                        )
                                        // The view proxy receives the binding built here, so its
                                        // click listeners attach to exactly these buttons.
                                        return BadgeVerificationPresenter(
                                            provider = provider,
                                            view = BadgeVerificationViewProxy(binding),
                                            viewModel = viewModel,
                                            jobId = args.jobId
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the id into its full
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
