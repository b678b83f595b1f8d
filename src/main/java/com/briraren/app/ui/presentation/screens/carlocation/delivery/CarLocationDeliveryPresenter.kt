/*
 * Presenter for a screen where the user picks a car delivery point on a map. On construction it
 * stores the job id in the shared CarLocationViewModel, geocodes the job's fallback address, sets
 * up the map and asks for location permission. It goes back instead if the job, its address or the
 * geocoded position is missing. Each camera move reverse-geocodes the point and stores a complete
 * address in the view model; otherwise the view shows loading. The floating button either
 * validates the drop-off address and leaves, or sends a meet request whose outcome arrives in
 * onMeetSuccess or onError.
 */
package com.briraren.app.ui.presentation.screens.carlocation.delivery

import android.Manifest
import app.carlocation.delivery.DeliveryMapSetup
import android.annotation.SuppressLint
import android.location.Address
import android.location.Geocoder
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActionOnlyNavDirections
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.anyGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.isGranted
import com.fondesa.kpermissions.request.PermissionRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.model.server.DeliveryAddress
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.util.PlaceUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.doOnLastLocation
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale

@AnalyticsLoggerAnnotation(tag = "dnc_end_localisation")
class CarLocationDeliveryPresenter(
        dataProvider: CarLocationDeliveryDef.IDataProvider,
        view: CarLocationDeliveryDef.IView,
        fragment: Fragment,
        override val viewModel: CarLocationViewModel,
        jobId: String,
        private val deliveryMode: CarLocationViewModel.DeliveryMode
) : BasePresenter<CarLocationDeliveryDef.IDataProvider, CarLocationDeliveryDef.IView>(dataProvider, view),
        CarLocationDeliveryDef.IPresenter, PermissionRequest.Listener {

    /**
     * Resolved lazily from the Koin scope "environmentScope", which getOrCreateScope creates if it
     * does not exist yet.
     */
    private val analyticsManager: AnalyticsManager by lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }
    /**
     * Work is tied to the view model's lifetime, and viewModelScope is cancelled when that view
     * model is cleared.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope
    /**
     * Set only from the device's last known location in onMapReady and exposed as centerLocation;
     * it stays null until that lookup succeeds.
     */
    private var lastLatLng: LatLng? = null
    private val locationPermissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val locationPermissionRequest: PermissionRequest by lazy {
        // The builder takes the first permission separately and the rest as varargs. The call
        // needs an attached activity when the request is first used.
        activity!!.permissionsBuilder(locationPermissions.first(), *locationPermissions.drop(1).toTypedArray()).build()
    }
    /**
     * A weak reference, so the presenter does not keep the map fragment alive; mapFragment returns
     * null once it is collected.
     */
    private var mapFragmentRef: WeakReference<SupportMapFragment>? = null

    init {
        viewModel.jobId = jobId
        val job = viewModel.job
        val deliveryAddress = job?.fallbackLocation?.address
        val position = PlaceUtil.geocodeAddress(activity!!, deliveryAddress)

        if (job != null && deliveryAddress != null && position != null) {
            // The listener is registered before the request is sent, so the result reaches
            // onPermissionsResult.
            locationPermissionRequest.addListener { onPermissionsResult(it) }

            mapFragmentRef = (fragment.childFragmentManager.findFragmentById(R.id.mapFragment) as? SupportMapFragment)?.let { WeakReference(it) }

            val hasPermission = hasLocationPermission()

            // The view must be a CarLocationDeliveryViewProxy for this cast to succeed.
            // DeliveryMapSetup gets the permission state as it was at this moment.
            mapFragment?.getMapAsync(DeliveryMapSetup(view as CarLocationDeliveryViewProxy, hasPermission))

            // Without permission, the code requests it and centres on the geocoded job address.
            // With permission, onMapReady centres on the device location instead.
            if (!hasLocationPermission()) {
                locationPermissionRequest.send()
                moveCamera(position, updateLocation = true)
            } else onMapReady()
        } else {
            // return to the previous screen if we don't have enough data
            activity?.onBackPressed()
        }
    }

    /**
     * return true if lat/lng point is in the list of provided zones
     */
    override fun isLocationInZone(lng: LatLng): Boolean {
        // A point counts as inside when it lies within a polygon's outer ring, coordinates[0], and
        // within none of the later rings, which are holes. For example, a point inside the outer
        // ring but also inside ring 1 gives false. With no zones, the result is false.
        return dataProvider.getDeliveryZones().any { zone ->
            zone.polygonsContainer.polygons.any {
                PolyUtil.containsLocation(lng.latitude, lng.longitude, it.coordinates[0], false) && it.coordinates.drop(1).none { hole ->
                    PolyUtil.containsLocation(lng.latitude, lng.longitude, hole, false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        view.setNote(viewModel.parkingNote)
        // This is re-checked on every resume, so a permission granted outside the app enables
        // confirm when the user returns.
        view.setConfirmEnabled(hasLocationPermission())
    }

    override fun onConfirm() {
        analyticsManager.logEvent(AnalyticsEvent.DnCSpecifyLocation)
        navigate(ActionOnlyNavDirections(R.id.action_carLocationDelivery_to_carLocationDeliveryNote))
    }

    override val centerLocation: LatLng? get() = lastLatLng

    fun hasLocationPermission(): Boolean = locationPermissionRequest.checkStatus().anyGranted()

    override val mapFragment: SupportMapFragment? get() = mapFragmentRef?.get()

    override val isMeetMode: Boolean get() = false

    @SuppressLint("MissingPermission")
    override fun onMapReady() {
        val activity = activity ?: return
        if (hasLocationPermission()) {
            // Only a successful fix moves the camera, with the address also updated. Failures are
            // logged at level 5 and leave the camera where it was.
            FusedLocationProviderClient(context).doOnLastLocation(activity, onLocationFailure = { exception ->
                VLog.println(5, exception, "Error getting user location")
            }) { location ->
                lastLatLng = LatLng(location.latitude, location.longitude)
                val latLng = LatLng(location.latitude, location.longitude)
                moveCamera(latLng, true)
            }
        }
    }

    override fun onMapFloatingButtonCLick() {
        when (deliveryMode) {
            CarLocationViewModel.DeliveryMode.DropOff -> {
                // Drop-off is settled locally in the view model, and the screen closes right away
                // without waiting for a server reply.
                viewModel.validateDeliveryAddress(deliveryMode)
                activity?.onBackPressed()
            }
            CarLocationViewModel.DeliveryMode.Meet -> {
                view.setLoadingVisible(true)
                // The loading indicator stays visible until onMeetSuccess or onError hides it.
                dataProvider.sendMeet()
            }
        }
    }

    override fun onBackPressed() {
        activity?.onBackPressed()
    }

    override fun onPermissionsResult(results: List<PermissionStatus>) {
        // Only one matching status is handled, a granted one first. Denials are only logged, so
        // confirm stays disabled.
        results.filter { it.permission in locationPermissions }.sortedByDescending { it.isGranted() }.firstOrNull()?.let { permissionStatus ->
            when {
                // The denial branches are reached only when no matching status was granted,
                // because the sort places granted statuses first.
                permissionStatus is PermissionStatus.Denied.Permanently -> VLog.log("Coarse permission has been permanently denied!")
                permissionStatus is PermissionStatus.Denied.ShouldShowRationale -> VLog.log("Coarse permission has been refused once")
                permissionStatus.isGranted() -> {
                    VLog.log("Coarse permission has been granted! Reconnecting to the car...")
                    view.setConfirmEnabled(true)
                }
            }
        }
    }

    override fun onError(throwable: Throwable?) {
        view.setLoadingVisible(false)
        // This uses the API exception message found in the throwable, if any. If the throwable is
        // null or has none, it uses the generic error string.
        val message = throwable?.findApiException()?.message ?: context.getString(R.string.unexpected_error)
        view.showMessage(message)
    }

    override fun onMeetSuccess() {
        view.setLoadingVisible(false)
        // Pops the back stack back to the job detail screen, leaving every screen above it.
        popBackTo(R.id.jobDetailFragment)
    }


    override fun moveCamera(latlng: LatLng, updateLocation: Boolean) {
        if (updateLocation) view.showLocation(latlng)
        // getFromLocation is synchronous here and runs on the calling thread, using the device's
        // default locale for the result.
        val geocoder = Geocoder(activity!!, Locale.getDefault())
        // An IOException or an empty result gives null, which ends in view.showLoading.
        val address = try {
            geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1)?.getOrNull(0)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

        address?.let { retrieved: Address ->
            VLog.log("new address for LatLng($latlng) is $retrieved")
            // Missing address parts become empty strings, and the coordinates come from the
            // geocoded Address rather than from latlng.
            DeliveryAddress(retrieved.subThoroughfare.orEmpty(), retrieved.thoroughfare.orEmpty(), retrieved.locality.orEmpty(),
                    retrieved.postalCode.orEmpty(), retrieved.countryCode.orEmpty(), null, retrieved.latitude, retrieved.longitude, null, null).also {
                // Only a complete address replaces viewModel.deliveryAddress. An incomplete one
                // leaves the previous value and shows loading.
                if (it.isComplete()) {
                    viewModel.deliveryAddress = it
                    view.showAddress(it, false)
                } else view.showLoading()
            }
        } ?: view.showLoading()
    }
}
