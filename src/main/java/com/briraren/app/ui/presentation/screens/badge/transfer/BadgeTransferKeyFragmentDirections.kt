/*
 * Describes the single navigation action from the key-transfer screen to badge verification, which
 * carries the job id as its only argument.
 */
package com.briraren.app.ui.presentation.screens.badge.transfer

import android.os.Bundle
import androidx.navigation.NavDirections
import com.virtuo.preparators.R

object BadgeTransferKeyFragmentDirections {
    data class ActionTransferKeyToBadgeToBadgeVerification(
        val jobId: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_transferKeyToBadge_to_badgeVerification
        override fun getArguments(): Bundle =
            Bundle().apply {
                // This key must match the name that BadgeVerificationFragmentArgs.fromBundle
                // reads.
                putString("jobId", this@ActionTransferKeyToBadgeToBadgeVerification.jobId)
            }
    }
}
