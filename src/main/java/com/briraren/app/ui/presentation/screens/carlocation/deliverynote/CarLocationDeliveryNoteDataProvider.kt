/*
 * Empty data provider for the note dialog; the note itself is held in the shared view model.
 */
package com.briraren.app.ui.presentation.screens.carlocation.deliverynote

import com.briraren.presentation.provider.BaseDataProvider

class CarLocationDeliveryNoteDataProvider : BaseDataProvider<CarLocationDeliveryNoteDef.IPresenter>(), CarLocationDeliveryNoteDef.IDataProvider
