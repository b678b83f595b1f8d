/*
 * Base provider for picture-taking screens that drops a file's Picasso cache entry, so an image
 * rewritten at the same path is reloaded rather than shown stale.
 */
package com.briraren.app.ui.presentation.presenter

import android.net.Uri
import com.briraren.app.ui.util.PicassoLoader
import com.briraren.presentation.definition.Base
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named
import java.io.File

abstract class BasePictureDataProvider<P> : BaseDataProvider<P>(), ITakePictureDataProvider where P : Base.IPresenter, P : ITakePicturePresenter {
    /**
     * Resolved once, on the first invalidation, from the Koin scope with id environmentScope,
     * which is created if it does not exist yet.
     */
    private val picassoLoader: PicassoLoader by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>()
    }

    override fun invalidatePicture(file: File) {
        picassoLoader.picasso.run {
            invalidate(
                Uri.fromFile(file)
            )
        }
    }
}
