/*
 * Routes taps on the job detail screen to presenter or view actions chosen by a fixed selector:
 * dismissing, accepting or declining the job, starting confirmation, or opening the maps app.
 */
package app.jobdetail.listeners

import android.view.View
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailDef
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewProxy

class JobDetailClickListener(val viewProxy: JobDetailViewProxy, val selector: Int): View.OnClickListener{
    override fun onClick(view: View?) {
        when(selector){
            0 ->
                (viewProxy.presenter as JobDetailDef.IPresenter).dismissDialog()
            1 ->
                (viewProxy.presenter as JobDetailDef.IPresenter).acceptJob()
            2 ->
                (viewProxy.presenter as JobDetailDef.IPresenter).declineJob()
            // Selector 3 updates the map and loading states on the view before asking the
            // presenter for confirmation.
            3 -> {
                viewProxy.updateMapState(false, true)
                viewProxy.updateLoadingState(true, true)
                viewProxy.presenter.showConfirmation()
            }
            4 ->
                (viewProxy.presenter as JobDetailDef.IPresenter).dismissDialog()
            // Selector 5 opens maps at the user's location; any unlisted value, such as 6 or -1,
            // opens it at the destination, both with no address.
            5 ->
                viewProxy.openMapsApp(viewProxy.presenter.userLocation, null)
            else ->
                viewProxy.openMapsApp(viewProxy.presenter.destinationLocation, null)
        }
    }
}
