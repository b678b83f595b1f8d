/*
 * Data provider for the meet screen, adding nothing beyond BaseDataProvider's behavior.
 */
package com.briraren.app.ui.presentation.screens.carlocation.meet

import com.briraren.presentation.provider.BaseDataProvider

class CarLocationMeetDataProvider : BaseDataProvider<CarLocationMeetDef.IPresenter>(),
    CarLocationMeetDef.IDataProvider
