/*
 * Presents the profile screen. During construction it reads the user's full name from the data
 * provider and pushes it into the view. disconnect asks the user for confirmation in a dialog and,
 * only on the positive answer, calls the data provider's disconnect. The analytics manager is
 * resolved lazily from the Koin environment scope.
 */
package com.briraren.app.ui.presentation.screens.profile

import androidx.appcompat.app.AlertDialog
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R
import org.koin.core.qualifier.named

@AnalyticsLoggerAnnotation(tag = "account")
class ProfilePresenter(
    dataProvider: ProfileDef.IDataProvider,
    view: ProfileDef.IView
) : BasePresenter<ProfileDef.IDataProvider, ProfileDef.IView>(dataProvider, view), ProfileDef.IPresenter {

    private val analyticsManager: AnalyticsManager by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<AnalyticsManager>()
    }

    init {
        // Casts to the concrete profile classes, so any other implementation of these interfaces
        // makes construction throw.
        val userName = (dataProvider as ProfileDataProvider).getUserFullName()
        (view as ProfileViewProxy).setUserName(userName)
    }

    override fun disconnect() {
        // Without an attached activity no dialog is shown and nothing happens.
        val activity = this.activity ?: return

        AlertDialog.Builder(activity)
            .setTitle(null)
            .setMessage(R.string.disconnect_confirmation_message)
            .setPositiveButton(R.string.disconnect_yes) { _, _ -> dataProvider.disconnect() }
            .setNegativeButton(R.string.disconnect_no) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
