/*
 * Ties the note screen's view, presenter and data provider together; the view needs only a
 * teardown hook, while the presenter closes, saves a note or retakes the picture.
 */
package com.briraren.app.ui.presentation.screens.lostitem.note

import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

object LostItemNoteDef {

    interface IDataProvider : Base.IDataProvider {
    }

    interface IView : Base.IView {
        fun onDestroyView()

    }

    interface IPresenter : JetpackPresenter {

        fun close()

        fun saveNote(note: String?)

        fun goToTakePicture()
    }
}
