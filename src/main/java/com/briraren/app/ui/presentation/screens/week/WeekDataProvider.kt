/*
 * Binds the shared job list data provider to the week presenter type.
 */
package com.briraren.app.ui.presentation.screens.week

import com.briraren.app.ui.presentation.presenter.BaseJobListDataProvider

class WeekDataProvider :
    BaseJobListDataProvider<WeekDef.IPresenter>(),
    WeekDef.IDataProvider
