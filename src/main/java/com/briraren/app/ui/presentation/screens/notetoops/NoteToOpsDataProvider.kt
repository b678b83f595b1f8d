/*
 * Data provider for the note screen. It adds nothing to its base class.
 */
package com.briraren.app.ui.presentation.screens.notetoops

import com.briraren.presentation.provider.BaseDataProvider

class NoteToOpsDataProvider : BaseDataProvider<NoteToOpsDef.IPresenter>(), NoteToOpsDef.IDataProvider
