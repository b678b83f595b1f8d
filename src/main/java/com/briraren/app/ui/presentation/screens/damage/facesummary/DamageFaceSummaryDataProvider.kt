package com.briraren.app.ui.presentation.screens.damage.facesummary

import com.briraren.presentation.provider.BaseDataProvider

/**
 * Adds nothing to BaseDataProvider; the presenter is handed the shared TorreTixViewModel
 * separately.
 */
class DamageFaceSummaryDataProvider : BaseDataProvider<DamageFaceSummaryDef.IPresenter>(), DamageFaceSummaryDef.IDataProvider {
}
