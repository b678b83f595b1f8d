/*
 * Data provider for the lost-item note screen, adding no members of its own.
 */
package com.briraren.app.ui.presentation.screens.lostitem.note

import com.briraren.presentation.provider.BaseDataProvider

class LostItemNoteDataProvider : BaseDataProvider<LostItemNoteDef.IPresenter>(),
    LostItemNoteDef.IDataProvider
