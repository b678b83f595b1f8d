/*
 * Keeps typed references to a ConstraintLayout screen's toolbar, subtitle, four car-face images
 * and validate button, all resolved by id through need when bind wraps the root view.
 */
package com.briraren.app.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.virtuo.preparators.R

/** View references of fragment_damage_report: the four car faces, the subtitle and validate button. */
class FragmentTorreTixBinding private constructor(val root: ConstraintLayout) : ViewBinding {
    /**
     * The seven lookups run in this order inside the constructor, so a binding exists only after
     * every one of them has run.
     */
    val toolbar: MaterialToolbar = root.need(R.id.toolbar)
    val subtitle: TextView = root.need(R.id.subtitle)
    val carFrontFace: ImageView = root.need(R.id.carFrontFace)
    val carRearFace: ImageView = root.need(R.id.carRearFace)
    val carLeftFace: ImageView = root.need(R.id.carLeftFace)
    val carRightFace: ImageView = root.need(R.id.carRightFace)
    val validateTorreTix: Button = root.need(R.id.validateTorreTix)

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentTorreTixBinding(view as ConstraintLayout)
    }
}
