/*
 * Wires the note dialog's widgets to its presenter and keeps the text field focused while the
 * dialog is shown.
 */
package com.briraren.app.ui.presentation.screens.carlocation.deliverynote

import android.view.ViewTreeObserver
import com.briraren.app.databinding.FragmentCarLocationDeliveryNoteBinding
import com.briraren.presentation.viewproxy.BaseViewProxy

class CarLocationDeliveryNoteViewProxy(
    private val binding: FragmentCarLocationDeliveryNoteBinding
) : BaseViewProxy<CarLocationDeliveryNoteDef.IPresenter>(binding), CarLocationDeliveryNoteDef.IView {

    /**
     * Kept so onDestroyView can unregister this same listener instance.
     */
    private var _layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        // Any menu item closes the dialog; returning true marks the click as handled.
        binding.matToolbar.setOnMenuItemClickListener {
            presenter.close()
            true
        }
        binding.confirm.setOnClickListener {
            // Passes null when the field holds no text object, otherwise the text as typed, blank
            // included.
            presenter.saveNote(binding.note.text?.toString())
        }
        // Requests focus on every global layout pass, not only the first, until onDestroyView
        // removes the listener.
        ViewTreeObserver.OnGlobalLayoutListener {
            binding.note.requestFocus()
        }.also {
            binding.root.viewTreeObserver.addOnGlobalLayoutListener(it)
            _layoutListener = it
        }
    }

    internal fun setNote(note: String?) {
        binding.note.setText(note)
    }

    override fun onDestroyView() {
        _layoutListener?.also {
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        _layoutListener = null
    }
}
