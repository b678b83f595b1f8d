/*
 * Connects the toolbar menu and the continue button to listeners built around this proxy. It also
 * redraws the title and three step texts with emphasis styling. All of this runs once, when the
 * proxy is created from the binding.
 */
package com.briraren.app.ui.presentation.screens.bluetoothpermission

import android.widget.TextView
import app.ui.clicks.ViewClickRouter
import com.briraren.app.databinding.FragmentBluetoothPermissionBinding
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.briraren.presentation.viewproxy.BaseViewProxy
import app.ui.listeners2.ScreenEventListener

/**
 * View proxy for the [BluetoothPermissionPresenter].
 */
class BluetoothPermissionViewProxy(viewBinding: FragmentBluetoothPermissionBinding) :
    BaseViewProxy<BluetoothPermissionDef.IPresenter>(viewBinding), BluetoothPermissionDef.IView {

    init {
        viewBinding.matToolbar.setOnMenuItemClickListener(ScreenEventListener(this))
        viewBinding.continueButton.setOnClickListener(ViewClickRouter(this))
        emphasizeText(viewBinding.bluetoothTitle)
        emphasizeText(viewBinding.stepText1)
        emphasizeText(viewBinding.stepText2)
        emphasizeText(viewBinding.stepText3)
    }

    /**
     * Reads back the text the layout already set on the view, passes it through the emphasis
     * helper with underlining turned off, and writes it to the same view. A null text becomes an
     * empty string.
     */
    private fun emphasizeText(view: TextView) {
        VirtuoEmphasizeText.create(view.context).let {
            it.setText(view.text?.toString() ?: "")
            it.isUnderlined = false
            it.applyTo(view)
        }
    }
}
