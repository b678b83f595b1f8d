/*
 * Shows one picture full screen as a dialog fragment. Once the layout view exists, it binds the
 * view and builds a presenter from a new data provider, a view proxy and the navigation arguments.
 */
package com.briraren.app.ui.presentation.screens.fullscreenpicture

import android.view.View

import androidx.navigation.fragment.navArgs

import com.briraren.app.databinding.FragmentFullScreenPictureBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

class FullScreenPictureFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_full_screen_picture

    private val args by navArgs<FullScreenPictureFragmentArgs>()

    /**
     * The presenter starts loading in its constructor, so the photoUrl and cropPhoto arguments
     * must be present when this runs.
     */
    override fun createPresenter(view: View): BasePresenter<*, *> {
        val provider = FullScreenPictureDataProvider()
        val binding = FragmentFullScreenPictureBinding.bind(view)
        val viewProxy = FullScreenPictureViewProxy(binding)
        return FullScreenPicturePresenter(provider, viewProxy, args.photoUrl, args.cropPhoto)
    }
}
