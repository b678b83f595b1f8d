/*
 * Keeps typed references to a toolbar, a title, a RecyclerView and two buttons under a
 * ConstraintLayout root, each looked up by id through need while bind builds the object.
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

/** View references of fragment_damage_review_duplicate: the title, the damages compared, validate / cancel. */
class FragmentZalriTraBinding private constructor(val root: ConstraintLayout) : ViewBinding {
    val toolbar: MaterialToolbar = root.need(R.id.toolbar)
    val title: TextView = root.need(R.id.title)
    val damages: RecyclerView = root.need(R.id.damages)
    val cancelButton: Button = root.need(R.id.cancelButton)
    val validateButton: Button = root.need(R.id.validateButton)

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentZalriTraBinding(view as ConstraintLayout)
    }
}
