/*
 * Handles the toolbar close item, which sends the presenter back, and the start of each camera
 * move. For a camera move, the proxy's locationRequested flag records whether the user dragged the
 * map. DeliveryMapCameraListener reads this flag when the camera goes idle. As a result, only
 * gesture-driven moves ask the presenter to move the camera, and moves made by code or API
 * animations clear the flag first.
 */
package app.carlocation.delivery

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.GoogleMap
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryDef
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryViewProxy
import com.virtuo.preparators.R

class DeliveryToolbarListener(val viewProxy: CarLocationDeliveryViewProxy, kind: Int) :
    Toolbar.OnMenuItemClickListener, GoogleMap.OnCameraMoveStartedListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        var result = false
        when (item.itemId) {
            R.id.action_close -> {
                (viewProxy.presenter as CarLocationDeliveryDef.IPresenter).onBackPressed()
                result = true
            }
        }
        // True only for the close item; other items fall through unconsumed.
        return result
    }

    override fun onCameraMoveStarted(reason: Int) {
        when (reason) {
            GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION,
            GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> {
                VLog.log("System/Dev moved map")
                // Cleared so the idle after a programmatic move, such as the one from
                // CameraMoveOnMapReady, does not call presenter.moveCamera.
                viewProxy.locationRequested = false
            }
            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                VLog.log("User moved map")
                // Set on the first frame of a drag and read once the camera settles.
                viewProxy.locationRequested = true
            }
        }
    }
}
