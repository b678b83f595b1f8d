/*
 * Contract joining the home container's view, presenter and data provider, which the activity
 * wires together and the presenter implements around a NavController.
 */
package com.briraren.app.ui.presentation.screens.homecontainer

import androidx.annotation.IdRes
import androidx.navigation.NavDirections
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter.ScreenName
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface HomeContainerDef {
    interface IView : Base.IView {
        fun setBottomBarVisible(isVisible: Boolean)

        @IdRes
        fun getNavigationId(): Int

        fun showScreen(screenName: ScreenName)
    }

    interface IPresenter : JetpackPresenter {
        /**
         * With the defaults, a call logs the menu tap and leaves the current back stack entry in
         * place.
         */
        fun navigateToScreen(
            screenName: ScreenName,
            shallReplace: Boolean = false,
            logTap: Boolean = true
        )

        fun openChat()

        /**
         * As the presenter implements it, shallReplace alone pops the current entry before
         * navigating, and shallReplace together with shallSkip navigates nowhere.
         */
        fun navigate(
            directions: NavDirections,
            screenName: ScreenName? = null,
            shallReplace: Boolean = false,
            shallSkip: Boolean = false
        )
    }

    interface IDataProvider : Base.IDataProvider {
        val isUserLoggedIn: Boolean
    }
}
