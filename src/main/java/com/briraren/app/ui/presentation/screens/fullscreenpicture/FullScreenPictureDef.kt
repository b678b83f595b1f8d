/*
 * Declares the view, data-provider and presenter contracts of the full-screen picture screen; none
 * adds members of its own.
 */
package com.briraren.app.ui.presentation.screens.fullscreenpicture

import com.briraren.presentation.definition.Base

interface FullScreenPictureDef {
    interface IView: Base.IView {

    }

    interface IDataProvider: Base.IDataProvider {

    }

    interface IPresenter: Base.IPresenter {

    }
}
