/*
 * Gives the full-screen picture screen its data provider, with no members beyond those it
 * inherits.
 */
package com.briraren.app.ui.presentation.screens.fullscreenpicture

import com.briraren.presentation.provider.BaseDataProvider

class FullScreenPictureDataProvider: BaseDataProvider<FullScreenPictureDef.IPresenter>(), FullScreenPictureDef.IDataProvider
