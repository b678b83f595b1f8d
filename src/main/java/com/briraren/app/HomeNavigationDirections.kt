package com.briraren.app

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.virtuo.preparators.R

/**
 * This class is not instantiable, and only the companion factory is used.
 */
class HomeNavigationDirections private constructor() {

    companion object {

        /**
         * A navigation action with no arguments.
         */
        fun openPoolView(): NavDirections =
            ActionOnlyNavDirections(R.id.openPoolView)

        /** Back to the home screen (the deep links to the job lists). */
        fun actionGlobalHome(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_home)
    }
}
