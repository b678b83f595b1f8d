/*
 * Binds the delivery-location screen's widgets to its presenter. Clicks go to the presenter, and
 * the presenter pushes address, note, loading and message state back through the IView methods.
 * Map work goes through the presenter's map fragment asynchronously, so it takes effect only once
 * the map is ready and does nothing without a fragment. showAddress sets the confirm button's
 * enabled state and setNote reads it, so calling setNote before an address arrives uses the old
 * state.
 */
package com.briraren.app.ui.presentation.screens.carlocation.delivery

import android.annotation.SuppressLint
import app.carlocation.delivery.DeliveryToolbarListener
import android.view.View
import androidx.core.view.isVisible
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.briraren.app.core.model.server.DeliveryAddress
import com.briraren.app.databinding.FragmentCarLocationDeliveryBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class CarLocationDeliveryViewProxy(
    val binding: FragmentCarLocationDeliveryBinding
) : BaseViewProxy<CarLocationDeliveryDef.IPresenter>(binding), CarLocationDeliveryDef.IView {

    /**
     * Records whether the latest updateMapLocation call came from the centre button; it is set
     * only inside the map callback.
     */
    var locationRequested = false
    var currentLocation = LatLng(0.0, 0.0)

    init {
        binding.toolbar.setNavigationOnClickListener {
            presenter.onBackPressed()
        }
        binding.toolbar.setOnMenuItemClickListener(DeliveryToolbarListener(this, 0))

        binding.confirmButton.setOnClickListener {
            presenter.onMapFloatingButtonCLick()
        }
        binding.centerMyLocation.setOnClickListener {
            updateMapLocation(true)
        }
        binding.specifyLocation.setOnClickListener { presenter.onConfirm() }
        binding.editNote.setOnClickListener { presenter.onConfirm() }

        // Starts in the loading state, so confirm stays disabled until the first address is shown.
        showLoading()
    }

    override fun showLoading() {
        binding.addressLine1.setText(R.string.loading)
        binding.addressLine2.text = ""
        binding.confirmButton.isEnabled = false
    }

    fun clearAddress() {
        binding.addressLine1.text = ""
        binding.addressLine2.text = ""
        binding.confirmButton.isEnabled = false
        binding.specifyLocation.isVisible = false
    }

    override fun setLoadingVisible(visible: Boolean) {
        binding.loadingGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showAddress(address: DeliveryAddress, moveMap: Boolean) {
        binding.addressLine1.text = address.formatLine1()
        binding.addressLine2.text = address.formatLine2()
        // Confirm is allowed anywhere in meet mode. Otherwise the address's coordinates must fall
        // in the presenter's zone, so an out-of-zone address with meet mode off leaves it
        // disabled.
        binding.confirmButton.isEnabled =
            presenter.isMeetMode || presenter.isLocationInZone(address.getLatLng())
        if (moveMap) {
            presenter.mapFragment?.getMapAsync { map ->
                map.animateCamera(CameraUpdateFactory.newLatLng(address.getLatLng()))
            }
        }

        // The hint shows whenever no note has been entered, without regard to the confirm state
        // computed above.
        binding.specifyLocation.visibility =
            if (binding.enteredNote.text.isNullOrBlank()) View.VISIBLE else View.GONE
    }

    override fun showMessage(message: String) {
        binding.snackContainer.showMessage(message, true, true)
    }

    override fun showLocation(location: LatLng) {
        presenter.mapFragment?.getMapAsync { map ->
            map.animateCamera(CameraUpdateFactory.newLatLng(location))
        }
    }

    override fun setNote(note: String?) {
        binding.enteredNote.text = note
        val hasNote = !note.isNullOrBlank()
        binding.enteredNote.isVisible = hasNote
        binding.editNote.isVisible = hasNote
        // The location hint is only offered while there is no note and the address can be confirmed
        binding.specifyLocation.isVisible = !hasNote && binding.confirmButton.isEnabled
    }

    /**
     * Despite its name, this toggles the map's my-location layer and the centre button. The
     * button's visibility stands for the current state, so a repeated call with the same value
     * returns before touching the map.
     */
    @SuppressLint("MissingPermission")
    override fun setConfirmEnabled(enabled: Boolean) {
        val myLocationVisible = binding.centerMyLocation.isVisible
        if (myLocationVisible == enabled) {
            return
        }

        presenter.mapFragment?.getMapAsync { map ->
            map.isMyLocationEnabled = enabled
        }
        binding.centerMyLocation.isVisible = enabled
    }

    /**
     * Turns the my-location layer on. Both the flag and the layer change only after the map is
     * ready.
     */
    @SuppressLint("MissingPermission")
    fun updateMapLocation(fromUserClick: Boolean) {
        presenter.mapFragment?.getMapAsync { map ->
            locationRequested = fromUserClick
            map.isMyLocationEnabled = true
        }
    }
}
