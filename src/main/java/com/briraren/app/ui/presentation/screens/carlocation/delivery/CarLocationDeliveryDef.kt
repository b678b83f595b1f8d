/*
 * Defines the view, presenter and data-provider contracts for choosing a delivery location on a
 * map. The view only renders what the presenter tells it. The presenter holds the
 * CarLocationViewModel that the data provider reads from and writes to. The data provider loads
 * zones and sends the meet request, then reports back through onMeetSuccess or onError.
 */
package com.briraren.app.ui.presentation.screens.carlocation.delivery

import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.briraren.app.core.model.DeliveryZoneWrapper
import com.briraren.app.core.model.server.DeliveryAddress
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface CarLocationDeliveryDef {

    interface IView : Base.IView {

        fun setConfirmEnabled(enable: Boolean)

        fun setNote(enteredNote: String?)

        fun showLocation(latLng: LatLng)

        fun showAddress(address: DeliveryAddress, showConfirm: Boolean)

        fun showLoading()

        fun setLoadingVisible(visible: Boolean)

        fun showMessage(message: String)
    }

    interface IPresenter : JetpackPresenter {

        /**
         * Narrowed to CarLocationViewModel so the data provider can read the job, jobId and
         * deliveryAddress directly.
         */
        override val viewModel: CarLocationViewModel

        fun onBackPressed()

        val mapFragment: SupportMapFragment?

        val centerLocation: LatLng?

        val isMeetMode: Boolean

        fun onMapReady()

        fun onConfirm()

        fun moveCamera(latLng: LatLng, animate: Boolean)

        /**
         * Also receives the locally built exception when no delivery address is set.
         */
        fun onError(exception: Throwable?)

        fun onMeetSuccess()

        fun isLocationInZone(latLng: LatLng): Boolean

        fun onMapFloatingButtonCLick()
    }

    interface IDataProvider : Base.IDataProvider {

        fun getDeliveryZones(): List<DeliveryZoneWrapper>

        fun sendMeet()
    }
}
