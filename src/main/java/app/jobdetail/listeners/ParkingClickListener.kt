/*
 * Opens the maps app with a parking address, paired with the user's location or the destination
 * depending on the selector.
 */
package app.jobdetail.listeners

import android.view.View
import com.briraren.app.core.model.server.Parking
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewProxy

class ParkingClickListener(val viewProxy: JobDetailViewProxy, val parking: Parking?, selector: Int): View.OnClickListener{

    val selector = selector

    override fun onClick(view: View?) {
        // Selectors 0 and 1 use the user's location and any other value the destination; a null
        // parking passes a null address.
        when(selector){
            0 ->
                viewProxy.openMapsApp(viewProxy.presenter.userLocation, parking?.address)
            1 ->
                viewProxy.openMapsApp(viewProxy.presenter.userLocation, parking?.address)
            else ->
                viewProxy.openMapsApp(viewProxy.presenter.destinationLocation, parking?.address)
        }
    }
}
