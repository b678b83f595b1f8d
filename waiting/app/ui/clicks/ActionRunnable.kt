/*
 * Packages one of four fixed UI steps as a Runnable, chosen by which secondary constructor builds
 * it; each constructor stores a closure over its arguments, and run executes that closure.
 */
package app.ui.clicks

import android.view.View
import com.briraren.app.databinding.BlueSnackMessageBinding
import com.briraren.app.databinding.ItemCapabilityBinding
import com.briraren.app.ui.presentation.presenter.BasePicturePresenter
import com.briraren.app.ui.presentation.presenter.ITakePictureDataProvider
import com.briraren.app.ui.view.MessageSnackView
import io.intercom.android.sdk.databinding.IntercomFragmentHelpCenterArticleBinding
import io.intercom.android.sdk.helpcenter.articles.`ArticleFragment$renderContent$1$2`
import java.io.File

class ActionRunnable private constructor(val action: () -> Unit) : Runnable {

    override fun run() = action()

    /**
     * Hides the progress indicator and shows prefix as the capability title.
     */
    constructor(binding: ItemCapabilityBinding, prefix: String) : this({
        binding.progress.visibility = View.GONE
        binding.capabilityTitle.text = prefix
    })

    /**
     * Hands the photo to the data provider, which must implement ITakePictureDataProvider or the
     * cast throws, before telling the presenter the picture was saved.
     */
    constructor(presenter: BasePicturePresenter, photoFile: File) : this ({
        (presenter.dataProvider as ITakePictureDataProvider)
                .onImageTaken(photoFile)
        presenter.onPictureSaved(photoFile)
    })

    constructor(snackView: MessageSnackView, snack: BlueSnackMessageBinding) : this ({
        snackView.removeView(snack.text)
        snackView.cancelDismiss(snack)
    })

    constructor(binding: IntercomFragmentHelpCenterArticleBinding, helpCenterArticle: `ArticleFragment$renderContent$1$2`) : this({`ArticleFragment$renderContent$1$2`.a(binding, helpCenterArticle)})
}
