/*
 * Wires the parking form's inputs to its presenter: the toolbar menu closes the screen, the
 * confirm button sends the place, level and aisle texts, and the level field's editor action
 * submits through the same button. Confirm visibility is recomputed after each text change and on
 * every global layout pass, and the layout listener is kept so onDestroyView can remove it.
 */
package com.briraren.app.ui.presentation.screens.carlocation.parking

import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentCarLocationParkingBinding
import com.briraren.app.ui.view.OnValidateActionListener
import com.briraren.presentation.viewproxy.BaseViewProxy

class CarLocationParkingViewProxy(val viewBinding: FragmentCarLocationParkingBinding) :
    CarLocationParkingDef.IView,
    BaseViewProxy<CarLocationParkingDef.IPresenter>(viewBinding) {
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    //region CONSTRUCTOR
    init {
        viewBinding.matToolbar.setOnMenuItemClickListener {
            presenter.close()
            true
        }
        viewBinding.place.doAfterTextChanged { updateConfirmBtn(this) }
        viewBinding.aisle.doAfterTextChanged { updateConfirmBtn(this) }
        viewBinding.level.doAfterTextChanged { updateConfirmBtn(this) }
        // Place and level default to empty strings when their text is null, while aisle is passed
        // as is and may be null.
        viewBinding.confirmParkingLocation.setOnClickListener {
            presenter.saveLocation(
                viewBinding.place.text?.toString().orEmpty(),
                viewBinding.level.text?.toString().orEmpty(),
                viewBinding.aisle.text?.toString(),
            )
        }
        viewBinding.level.setOnEditorActionListener(OnValidateActionListener {
            AndroidUtil.hideKeyboard(presenter.activity)
            // Clicks only when the button is visible, so the keyboard action cannot submit an
            // incomplete form.
            if (viewBinding.confirmParkingLocation.isVisible) { viewBinding.confirmParkingLocation.performClick() }
        })
        // Layout passes also catch a change of aisle visibility from setAisleVisible, which fires
        // no text event.
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateConfirmBtn(this) }
        viewBinding.root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        globalLayoutListener = layoutListener
    }
    //endregion

    fun setAisleVisible(visible: Boolean) {
        viewBinding.aisle.visibility = if(visible) View.VISIBLE else View.GONE
    }

    // The confirm button is shown only once every visible field is filled in
    private fun updateConfirmBtn(view: CarLocationParkingViewProxy) {
        val placeSet = !view.viewBinding.place.text.isNullOrBlank()
        val zoneSet = !view.viewBinding.level.text.isNullOrBlank()
        // A hidden aisle counts as filled. For example, with the aisle GONE, place "A" and level
        // "2" show the button, while a blank level hides it.
        val aisleSet = when(view.viewBinding.aisle.isVisible) {
            true -> !view.viewBinding.aisle.text.isNullOrBlank()
            false -> true
        }
        view.viewBinding.confirmParkingLocation.isVisible = placeSet && zoneSet && aisleSet
    }

    override fun onDestroyView() {
        globalLayoutListener?.let { viewBinding.root.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        globalLayoutListener = null
    }
}
