/*
 * Groups the meet screen's view, presenter and data-provider contracts; the presenter exposes only
 * the confirm and close actions.
 */
package com.briraren.app.ui.presentation.screens.carlocation.meet

import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface CarLocationMeetDef {

    interface IView : Base.IView

    interface IPresenter : JetpackPresenter {

        fun confirm()

        fun close()

    }

    interface IDataProvider : Base.IDataProvider

}
