/*
 * Wraps a presenter's bindCamera in a Runnable so it can be posted and run later; kind is only
 * stored.
 */
package app.ui.clicks

import com.briraren.app.ui.presentation.presenter.BasePicturePresenter

class PicturePresenterRunnable private constructor(val action: () -> Unit, val kind: Int) : Runnable {

    override fun run() = action()

    constructor(presenter: BasePicturePresenter<*, *>, kind: Int) : this(presenter::bindCamera, kind)
}
