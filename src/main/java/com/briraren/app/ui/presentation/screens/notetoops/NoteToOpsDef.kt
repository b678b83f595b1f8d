/*
 * Groups the contracts of the note screen, which NoteToOpsDataProvider, NoteToOpsViewProxy and
 * NoteToOpsPresenter implement. The data provider contract adds no members. The view adds one
 * teardown hook, which the presenter forwards from its own onDestroyView. The presenter exposes
 * the two user actions, leaving without saving and saving then leaving.
 */
package com.briraren.app.ui.presentation.screens.notetoops

import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

object NoteToOpsDef {

    //  ******************************************************************************************
    //  ************************************ Data Provider ***************************************
    //  ******************************************************************************************

    interface IDataProvider : Base.IDataProvider {
    }

    //  ******************************************************************************************
    //  ***************************************** View *******************************************
    //  ******************************************************************************************

    interface IView : Base.IView {
        /**
         * Called by the presenter from onDestroyView so the view can drop its layout listener.
         */
        fun onDestroyView()
    }

    //  ******************************************************************************************
    //  **************************************** Presenter ***************************************
    //  ******************************************************************************************

    interface IPresenter : JetpackPresenter {
        /**
         * Leaves the screen without touching the job. The presenter hides the keyboard and goes
         * back.
         */
        fun close()
        /**
         * The presenter stores the value on the job exactly as given, null included, then leaves
         * the screen.
         */
        fun saveNote(note: String?)
    }
}
