/*
 * Contract for the splash screen. The view can only reveal a retry button. The presenter handles
 * user-load results and retries, and the data provider fetches data or clears the session.
 */
package com.briraren.app.ui.presentation.screens.splash

import com.briraren.app.core.model.server.User
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface SplashDef {
    interface IView : Base.IView {
        fun showRetryButton()
    }

    interface IPresenter : JetpackPresenter {
        fun onUserLoaded(user: User?)
        fun onDataLoadFailed(t: Throwable?)
        /**
         * Opens the next screen (through PivotActivity) after a fixed delay.
         */
        fun startDelayedLoad()
        fun requestData()
    }

    interface IDataProvider : Base.IDataProvider {
        fun clearSession()
        fun fetchData()
    }
}
