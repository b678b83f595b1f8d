/*
 * Holds the six views of the picture-taking layout. Each is found with need while the constructor
 * runs, in declaration order, and a missing id throws at once. bind casts the top view to
 * ConstraintLayout and returns a new binding on each call.
 */
package com.briraren.app.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.briraren.app.ui.view.MessageSnackView
import com.google.android.material.appbar.MaterialToolbar
import com.virtuo.preparators.R

/** View references of fragment_damage_take_picture: the camera preview, its toolbar, message area, flash, lens and shutter buttons. */
class FragmentDamageTakePictureBinding private constructor(val root: ConstraintLayout) : ViewBinding {
    /**
     * The CameraX view that the live camera image is drawn into.
     */
    val cameraView: PreviewView = root.need(R.id.cameraView)
    val matToolbar: MaterialToolbar = root.need(R.id.mat_toolbar)
    val snackContainer: MessageSnackView = root.need(R.id.snackContainer)
    val flashImagebutton: ImageButton = root.need(R.id.flashImagebutton)
    val flipImagebutton: ImageButton = root.need(R.id.flipImagebutton)
    val takePhoto: Button = root.need(R.id.takePhoto)

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentDamageTakePictureBinding(view as ConstraintLayout)
    }
}
