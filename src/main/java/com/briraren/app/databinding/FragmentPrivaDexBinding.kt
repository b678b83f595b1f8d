/*
 * Keeps typed references to a toolbar, two clickable images and a ViewPager2 under a
 * ConstraintLayout root, each found by id through need when bind wraps the view.
 */
package com.briraren.app.databinding

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.virtuo.preparators.R

/** View references of fragment_damage_review_face: the damages pager and the confirm / dismiss buttons. */
class FragmentPrivaDexBinding private constructor(val root: ConstraintLayout) : ViewBinding {
    /**
     * Property initialisers run in declaration order, so the toolbar is looked up first and the
     * pager last, all inside the constructor.
     */
    val toolbar: MaterialToolbar = root.need(R.id.mat_toolbar)
    val actionButton: ImageView = root.need(R.id.confirmDamage)
    val secondaryActionButton: ImageView = root.need(R.id.dismissDamage)
    val damagesPager: ViewPager2 = root.need(R.id.damageViewPager)

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentPrivaDexBinding(view as ConstraintLayout)
    }
}
