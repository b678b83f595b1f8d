/*
 * Turns clicks on the delivery map screen into presenter calls, with kind choosing the action.
 * Kind 0 goes back, 1 handles the floating map button, 2 re-checks the centre, and 3 or any other
 * value confirms. For 2, the presenter's centre location is compared with the camera target that
 * DeliveryMapCameraListener last stored in the proxy. Loading is shown and the presenter is called
 * again only when the two differ by more than the threshold.
 */
package app.carlocation.delivery

import android.location.Location
import android.view.View
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryDef
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryViewProxy
import kotlin.math.roundToInt

class DeliveryClickListener(val viewProxy: CarLocationDeliveryViewProxy, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (viewProxy.presenter as CarLocationDeliveryDef.IPresenter).onBackPressed()
            }
            1 -> {
                (viewProxy.presenter as CarLocationDeliveryDef.IPresenter).onMapFloatingButtonCLick()
            }
            2 -> {
                val left = viewProxy.presenter.centerLocation
                // Set on every camera idle, so it holds the last settled map centre.
                val right = viewProxy.currentLocation

                // Only reload when the positions are more than 5 metres apart.
                var same = false
                // With no centre location from the presenter, same stays false and the reload
                // always runs.
                if (left?.latitude != null) {
                    // The provider strings are only labels; only latitude and longitude feed
                    // distanceTo.
                    val leftLoc = Location("current").also {
                        it.latitude = right.latitude
                        it.longitude = right.longitude
                    }
                    val rightLoc = Location("distantPoint").also {
                        it.latitude = left.latitude
                        it.longitude = left.longitude
                    }
                    // distanceTo gives metres as a float, and rounding goes half up. So 5.4 m
                    // becomes 5 and counts as the same place, while 5.5 m becomes 6 and triggers a
                    // reload.
                    val distance = leftLoc.distanceTo(rightLoc).roundToInt()
                    same = distance <= 5
                }
                if (!same) {
                    // Loading is shown before the presenter call so the spinner covers the whole
                    // request.
                    viewProxy.showLoading()
                    viewProxy.presenter.onMapReady()
                }
            }
            3 -> {
                (viewProxy.presenter as CarLocationDeliveryDef.IPresenter).onConfirm()
            }
            else -> {
                (viewProxy.presenter as CarLocationDeliveryDef.IPresenter).onConfirm()
            }
        }
    }
}
