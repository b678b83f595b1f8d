/*
 * Binds the picture screen's layout and loads a picture into its photo view through Picasso. The
 * proxy is itself the load target, supplying the image view and error drawable that the resizer
 * target interface asks for. The toolbar's close action leaves the screen. A remote URL and a
 * local file take separate load routes.
 */
package com.briraren.app.ui.presentation.screens.fullscreenpicture

import android.widget.ImageView

import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentFullScreenPictureBinding
import com.briraren.app.ui.util.ImageViewResizerTarget
import com.briraren.app.ui.util.PicassoLoader
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

import java.io.File

import org.koin.core.qualifier.named

class FullScreenPictureViewProxy(
    viewBinding: FragmentFullScreenPictureBinding,
) : BaseViewProxy<FullScreenPictureDef.IPresenter>(viewBinding), FullScreenPictureDef.IView,
    ImageViewResizerTarget {
    private val binding = viewBinding

    // Resolved lazily from the "environmentScope" Koin scope
    private val picassoLoader: PicassoLoader by lazy {
        // Because of lazy, the scope lookup happens on the first load only, and later loads reuse
        // the same loader.
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>()
    }

    init {
        binding.toolbar.setOnMenuItemClickListener { item ->
            // The close action leaves the picture as the back key does.
            if (item.itemId == R.id.action_close) {
                presenter.activity?.onBackPressed()
                // Returning true marks the close click as handled; any other item returns false
                // and is left unhandled here.
                true
            } else false
        }
    }

    override fun getImageView(): ImageView {
        return binding.photoView
    }

    override fun getErrorResId(): Int = R.drawable.ic_damage_placeholder

    fun loadPicture(
        path: String,
        crop: Boolean,
    ) {
        // Any path beginning with http, including https, is fetched as a URL; every other path is
        // opened as a file.
        if (path.startsWith("http")) {
            // A height of 0 keeps the aspect ratio while scaling to screen width, so a 4000x3000
            // photo on a 1080-pixel-wide screen loads at 1080x810.
            picassoLoader.picasso.load(path)
                .resize(
                    AndroidUtil.getScreenWidth(),
                    0,
                )
                .transform(picassoLoader.applyAndRotateIfNeeded(path))
                .into(this)
        } else {
            // Picasso turns a local file by its EXIF orientation itself.
            picassoLoader.picasso.load(File(path))
                .resize(
                    AndroidUtil.getScreenWidth(),
                    0,
                )
                .into(this)
        }
    }
}
