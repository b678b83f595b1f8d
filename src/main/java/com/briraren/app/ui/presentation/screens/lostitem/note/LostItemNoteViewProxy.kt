/*
 * Binds the note layout's controls to the presenter and hides the retake button while the keyboard
 * shows. The toolbar menu closes the screen, and the confirm and retake buttons go through
 * LostItemNoteClickListener. A global layout listener is added in init and must be removed by
 * calling onDestroyView.
 */
package com.briraren.app.ui.presentation.screens.lostitem.note

import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.briraren.app.databinding.FragmentLostItemNoteBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import lostitem.note.click.LostItemNoteClickListener

class LostItemNoteViewProxy(
    val binding: FragmentLostItemNoteBinding
) : BaseViewProxy<LostItemNoteDef.IPresenter>(binding), LostItemNoteDef.IView {

    /**
     * Kept so that onDestroyView removes exactly the listener that init added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        binding.matToolbar.setOnMenuItemClickListener {
            presenter?.close()
            // Returning true marks the menu click as handled.
            true
        }
        // 0 saves the note (null when the field has no text), 1 goes back to the picture.
        binding.confirm.setOnClickListener(LostItemNoteClickListener(this, 0))
        binding.retakePicture.setOnClickListener(LostItemNoteClickListener(this, 1))

        // hide the retake button while the keyboard is shown
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // Insets are read on every layout pass; when none are available yet, the button stays
            // visible.
            val insets = ViewCompat.getRootWindowInsets(binding.root)
            binding.retakePicture.isVisible = insets?.isVisible(WindowInsetsCompat.Type.ime()) != true
        }
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(listener)
        layoutListener = listener
    }

    fun setNoteText(text: String?) {
        binding.note.setText(text)
    }

    override fun onDestroyView() {
        layoutListener?.let {
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        // Nulling it makes a second teardown call do nothing.
        layoutListener = null
    }
}
