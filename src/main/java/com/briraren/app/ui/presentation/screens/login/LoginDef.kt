/*
 * Declares the three contracts of the login screen. The view proxy calls the presenter, and the
 * presenter asks the data provider to log in. The login outcome is reported through the
 * presenter's success and failure callbacks, which then drive the view.
 */
package com.briraren.app.ui.presentation.screens.login

import com.briraren.app.core.model.server.User
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

/**
 * Definition of the interfaces [IDataProvider] / [IPresenter] / [IView] of the login screen
 */
interface LoginDef {

    interface IDataProvider: Base.IDataProvider {
        fun login(login: String, password: String)
    }

    interface IPresenter: JetpackPresenter {
        fun onLoginSucceeded(user: User)
        fun login(login: String, password: String)
        fun openCustomerApp()
        fun onForgotPassword()
        fun onLoginFailed(throwable: Throwable)
    }

    interface IView: Base.IView {
        fun showEmailNotKnown()
        fun showLoading(isLoading: Boolean)
        fun showMessage(message: String, canBeRetried: Boolean)
    }
}
