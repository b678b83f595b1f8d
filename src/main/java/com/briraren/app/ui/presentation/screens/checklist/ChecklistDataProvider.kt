package com.briraren.app.ui.presentation.screens.checklist

import com.briraren.presentation.provider.BaseDataProvider

/**
 * Data provider for {@link ChecklistFragment}
 */
class ChecklistDataProvider : BaseDataProvider<ChecklistDef.IPresenter>(), ChecklistDef.IDataProvider
