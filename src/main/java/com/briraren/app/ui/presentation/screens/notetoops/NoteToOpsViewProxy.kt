/*
 * Sets up the note screen's layout. Toolbar menu item clicks go to a ScreenEventListener and
 * confirm button clicks to a ViewClickRouter, both targeting this proxy. A ConfirmInsetsListener
 * is registered as a global layout listener on the root view. That listener is kept in a field so
 * onDestroyView can remove it, and showNote fills the note field.
 */
package com.briraren.app.ui.presentation.screens.notetoops

import android.view.ViewTreeObserver
import app.ui.clicks.ViewClickRouter
import app.ui.insets.ConfirmInsetsListener
import app.ui.listeners2.ScreenEventListener
import com.briraren.app.databinding.FragmentNoteToOpsBinding
import com.briraren.presentation.viewproxy.BaseViewProxy

class NoteToOpsViewProxy(
    val binding: FragmentNoteToOpsBinding,
) : BaseViewProxy<NoteToOpsDef.IPresenter>(binding), NoteToOpsDef.IView {

    /**
     * Holds the exact instance that was registered, because removal needs that same object. It is
     * set back to null once removed.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        this.binding.matToolbar.also {
            it.setOnMenuItemClickListener(ScreenEventListener(this))
        }

        this.binding.confirm.setOnClickListener(ViewClickRouter(this))

        globalLayoutListener = ConfirmInsetsListener(this).also {
            binding.root.viewTreeObserver.addOnGlobalLayoutListener(it)
        }
    }

    override fun onDestroyView() {
        // Once the field is null, a repeated onDestroyView call does nothing.
        globalLayoutListener?.also {
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        globalLayoutListener = null
    }

    fun showNote(note: String?) {
        binding.note.setText(note)
    }
}
