/*
 * Contract for the note dialog: the view exposes only a teardown hook, and the presenter either
 * closes or saves the edited note, which may be null.
 */
package com.briraren.app.ui.presentation.screens.carlocation.deliverynote

import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface CarLocationDeliveryNoteDef {
    interface IView : Base.IView {

        /**
         * Called when the view is destroyed.
         */
        fun onDestroyView()
    }

    interface IDataProvider : Base.IDataProvider

    interface IPresenter : JetpackPresenter {
        fun close()
        fun saveNote(note: String?)
    }
}
