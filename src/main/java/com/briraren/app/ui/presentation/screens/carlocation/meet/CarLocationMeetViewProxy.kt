/*
 * Wires the meet dialog's two buttons to the presenter: confirm calls confirm, and cancel calls
 * close.
 */
package com.briraren.app.ui.presentation.screens.carlocation.meet

import com.briraren.app.databinding.FragmentCarLocationMeetBinding
import com.briraren.presentation.viewproxy.BaseViewProxy

class CarLocationMeetViewProxy(viewBinding: FragmentCarLocationMeetBinding) : BaseViewProxy<CarLocationMeetDef.IPresenter>(viewBinding),
    CarLocationMeetDef.IView {

    /**
     * presenter is read when a click fires, not at init, so it only needs to be set before the
     * first tap.
     */
    init {
        // Setup click listeners
        viewBinding.confirm.setOnClickListener { presenter.confirm() }
        viewBinding.cancel.setOnClickListener { presenter.close() }
    }

}
