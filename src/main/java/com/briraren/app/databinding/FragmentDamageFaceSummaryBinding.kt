/*
 * Binds the damage-face-summary layout in Kotlin. Each property is found with need while the
 * constructor runs, in declaration order, so the first missing id throws before any later one is
 * looked up. bind casts the given view to ConstraintLayout and returns a new binding on each call.
 */
package com.briraren.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.virtuo.preparators.R

/** View references of fragment_damage_face_summary: titles, the three damage lists and the two actions. */
class FragmentDamageFaceSummaryBinding private constructor(val root: ConstraintLayout) : ViewBinding {
    val toolbar: MaterialToolbar = root.need(R.id.toolbar)
    val subtitle: TextView = root.need(R.id.subtitle)
    val noDamageTitle: TextView = root.need(R.id.noDamageTitle)
    val damageCompletedTitle: TextView = root.need(R.id.damageCompletedTitle)
    val addedDamageTitle: TextView = root.need(R.id.addedDamageTitle)
    /**
     * The list below each title holds one group of damages: added here, then approved and
     * dismissed below.
     */
    val addedDamageList: RecyclerView = root.need(R.id.addedDamageList)
    val approvedDamageTitle: TextView = root.need(R.id.approvedDamageTitle)
    val approvedDamageList: RecyclerView = root.need(R.id.approvedDamageList)
    val dismissedDamageTitle: TextView = root.need(R.id.dismissedDamageTitle)
    val dismissedDamageList: RecyclerView = root.need(R.id.dismissedDamageList)
    val addDamageButton: Button = root.need(R.id.addDamageButton)
    val validateButton: Button = root.need(R.id.validateButton)

    /**
     * Hands out the same ConstraintLayout as root, typed as the View the interface declares.
     */
    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentDamageFaceSummaryBinding(view as ConstraintLayout)
    }
}
