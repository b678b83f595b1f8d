package com.briraren.presentation.definition

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * Holder of the three contracts every screen definition extends: the data provider, the presenter
 * and the view of the screen framework.
 */
interface Base {
    interface IDataProvider {
        fun attachPresenter(presenter: IPresenter)
    }

    interface IPresenter {
        val activity: Activity?

        val context: Context
    }

    interface IView {
        val context: Context

        fun getView(): View

        fun refresh()

        fun setPresenter(presenter: IPresenter)

        /**
         * Called by BasePresenter when the screen colours its own status bar area.
         */
        fun applyManualStatusBar() {}
    }
}
