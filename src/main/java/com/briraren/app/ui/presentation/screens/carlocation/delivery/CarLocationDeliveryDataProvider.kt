/*
 * Supplies the delivery-location screen with the delivery zones that can be drawn and sends the
 * chosen meet address to the server. The zones come from the shared Locations object, narrowed to
 * the destination agglomeration of the presenter's Convoy job, and each zone's GeoJSON is parsed
 * into polygons. Both methods read state from presenter.viewModel, so a presenter must be attached
 * before either is called. sendMeet writes back to that view model only after the server call
 * succeeds.
 */
package com.briraren.app.ui.presentation.screens.carlocation.delivery

import com.briraren.app.core.manager.Locations
import com.briraren.app.core.model.ConvoyMeetRequest
import com.briraren.app.core.model.DeliveryZoneWrapper
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.GeoJsonPolygonsContainer
import com.briraren.app.core.util.parseGeoJsonPolygons
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.briraren.presentation.provider.BaseDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.qualifier.named

class CarLocationDeliveryDataProvider :
    BaseDataProvider<CarLocationDeliveryDef.IPresenter>(), CarLocationDeliveryDef.IDataProvider {

    /**
     * Both services resolve from the same Koin scope; getOrCreateScope reuses it once created, so
     * the second lookup shares the first one's instances.
     */
    private val locations by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Locations>()
    }
    private val restServiceProvider by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
    }

    /**
     * Returns a new ArrayList, so callers can modify the list without touching
     * locations.deliveryZones.
     */
    override fun getDeliveryZones(): List<DeliveryZoneWrapper> {
        return ArrayList(
            locations.deliveryZones
                .asSequence()
                // Keep every zone when the convoy has no destination agglomeration, otherwise only its zones
                .filter {
                    // Read again for every zone; a job that is not a Convoy gives null, so every
                    // zone is kept.
                    val toAgglomerationId = (presenter.viewModel.job as? Convoy)?.getToAgglomerationId()
                    toAgglomerationId.isNullOrBlank() || it.agglomerationId == toAgglomerationId
                }.mapNotNull {
                    // Linear search per zone; a zone whose agglomeration id matches none of the
                    // agglomerations becomes null and is dropped by mapNotNull.
                    val agglomeration = locations.agglomerations.find { a -> a.id == it.agglomerationId }
                    if (agglomeration != null) {
                        try {
                            val geoJsonObject = JSONObject(it.zone)
                            val polygons = parseGeoJsonPolygons(geoJsonObject)
                            DeliveryZoneWrapper(it.id, it.name, geoJsonObject, GeoJsonPolygonsContainer(it.id, polygons), agglomeration)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                }
                .toList()
        )
    }

    override fun sendMeet() {
        val address = presenter.viewModel.deliveryAddress
        // With no address there is no network call: the error is recorded and passed to
        // presenter.onError.
        if (address == null) {
            val exception = Exception("Unable to send meet address because it is null")
            CrashlyticsUtil.recordException(exception)
            presenter.onError(exception)
            return
        }
        // validateDeliveryAddress and onMeetSuccess run only if sendMeetAddress returns without
        // throwing. On failure the view model keeps its previous delivery mode and only onError is
        // called.
        presenter.coroutineScope.launch(Dispatchers.Main) {
            try {
                restServiceProvider.getService(ConvoyerService::class.java).sendMeetAddress(
                    ConvoyMeetRequest(presenter.viewModel.jobId, address)
                )
                presenter.viewModel.validateDeliveryAddress(CarLocationViewModel.DeliveryMode.Meet)
                presenter.onMeetSuccess()
            } catch (e: Exception) {
                presenter.onError(e)
            }
        }
    }
}
