/*
 * Presenter for the picture screen that starts loading the picture as soon as it is built, and
 * names the screen for analytics.
 */
package com.briraren.app.ui.presentation.screens.fullscreenpicture

import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AsyncAnalyticsRetriever
import com.briraren.app.ui.presentation.presenter.BasePresenter

@AnalyticsLoggerAnnotation
class FullScreenPicturePresenter(
    dataSource: FullScreenPictureDef.IDataProvider,
    view: FullScreenPictureDef.IView,
    url: String,
    crop: Boolean,
) : BasePresenter<FullScreenPictureDef.IDataProvider, FullScreenPictureDef.IView>(dataSource, view),
    FullScreenPictureDef.IPresenter,
    AsyncAnalyticsRetriever {
    /**
     * The cast needs the view to be a FullScreenPictureViewProxy; any other IView throws
     * ClassCastException here, before loading starts.
     */
    init {
        (view as FullScreenPictureViewProxy).loadPicture(url, crop)
    }

    override val screenName: String
        get() = "fullscreen picture"
}
