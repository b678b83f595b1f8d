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
        /**
         * A 401 sends the user to login, and any other failure shows the retry button.
         */
        fun onDataLoadFailed(t: Throwable?)
        /**
         * Posts requestData after a fixed delay instead of fetching at once.
         */
        fun startDelayedLoad()
        fun requestData()
    }

    interface IDataProvider : Base.IDataProvider {
        fun clearSession()
        fun fetchData()
    }
}
