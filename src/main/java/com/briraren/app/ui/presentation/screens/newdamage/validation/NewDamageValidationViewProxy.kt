/*
 * Shows a captured damage for checking: the zone and type names go into two text fields, and the
 * photo file is loaded into the picture view by a PicassoLoader. The single button's clicks go
 * through a ViewClickRouter that targets this proxy. The loader is lazy, so the Koin scope lookup
 * happens on the first showDamage call, not when the proxy is built.
 */
package com.briraren.app.ui.presentation.screens.newdamage.validation

import android.widget.ImageView
import app.ui.clicks.ViewClickRouter
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentNewDamageValidationBinding
import com.briraren.app.ui.util.ImageViewResizerTarget
import com.briraren.app.ui.util.PicassoLoader
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R
import org.koin.core.qualifier.named
import java.io.File

class NewDamageValidationViewProxy(
    private val binding: FragmentNewDamageValidationBinding,
) : BaseViewProxy<NewDamageValidationDef.IPresenter>(binding), NewDamageValidationDef.IView {

    // Resolved from the environment scope rather than the root Koin scope
    private val picassoLoader: PicassoLoader by lazy {
        // getOrCreateScope reuses the scope with this id if it already exists, and otherwise
        // creates it with the Environment qualifier.
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>()
    }

    init {
        binding.button.setOnClickListener(ViewClickRouter(this))
    }

    fun showDamage(file: File, newDamageZoneName: String, newDamageTypeName: String) {
        // The zone name goes into textSecond and the type name into textFirst, the reverse of the
        // parameter order.
        binding.textSecond.setText(newDamageZoneName)
        binding.textFirst.setText(newDamageTypeName)
        // The target width is worked out each time the loader asks for it. For example, a 1080 px
        // screen with a 24 px margin gives 1080 - 48 = 1032 px.
        picassoLoader.load(file, object : ImageViewResizerTarget {
            override fun getImageView(): ImageView = binding.newDamagePicture
            // Screen width minus the horizontal margin on both sides
            override fun getTargetWidth(): Int =
                AndroidUtil.getScreenWidth() - getImageView().resources.getDimensionPixelSize(R.dimen.catalinaScreenMargin) * 2
            override fun getTargetHeight(): Int = 0
            override fun getPlaceholderResId(): Int = R.drawable.ic_damage_placeholder
        })
    }
}
