/*
 * Provides schedule job data entirely through the shared job-list data provider.
 */
package com.briraren.app.ui.presentation.screens.schedule

import com.briraren.app.ui.presentation.presenter.BaseJobListDataProvider

class ScheduleDataProvider : BaseJobListDataProvider<ScheduleDef.IPresenter>(), ScheduleDef.IDataProvider
