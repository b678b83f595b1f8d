/*
 * Wraps one inflated list-item layout with a ConstraintLayout root and keeps typed references to
 * its four images, its step text and its RoundedBgTextView label, found by id through need.
 */
package com.briraren.app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.briraren.app.ui.view.RoundedBgTextView
import com.virtuo.preparators.R

/** View references of item_damage_to_validate: one damage of the face review, over the car's face. */
class ItemDamageToValidateBinding private constructor(val root: ConstraintLayout) : ViewBinding {
    /**
     * These lookups run once, in declaration order, as the constructor runs. Later reads of the
     * properties do no view search.
     */
    val damagePhoto: ImageView = root.need(R.id.damagePhoto)
    val brokenPhoto: ImageView = root.need(R.id.brokenPhoto)
    val smallCar: ImageView = root.need(R.id.smallCar)
    val damageIndicator: ImageView = root.need(R.id.damageIndicator)
    val damageStep: TextView = root.need(R.id.damageStep)
    val duplicateDamageLabel: RoundedBgTextView = root.need(R.id.duplicateDamageLabel)

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun bind(view: View) = ItemDamageToValidateBinding(view as ConstraintLayout)
    }
}
