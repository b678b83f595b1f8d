/*
 * A data provider for the ZalriTra screen that adds nothing to BaseDataProvider.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewduplicate

import com.briraren.presentation.provider.BaseDataProvider

class ZalriTraDataProvider :
    BaseDataProvider<ZalriTraDef.IPresenter>(), ZalriTraDef.IDataProvider
