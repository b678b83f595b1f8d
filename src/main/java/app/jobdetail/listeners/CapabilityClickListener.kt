/*
 * A click listener that hands one fixed capability to the job detail presenter's addCapability
 * when its view is tapped.
 */
package app.jobdetail.listeners

import android.view.View
import com.briraren.app.core.model.Capability
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailDef
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewProxy

class CapabilityClickListener(val viewProxy: JobDetailViewProxy, val capability: Capability, val selector: Int): View.OnClickListener{


    override fun onClick(view: View?) {
        // Every selector value, including any outside 0 to 2, makes the same call, so the selector
        // does not change the outcome; the cast throws ClassCastException if the presenter is not
        // a JobDetailDef.IPresenter.
        when(selector){
            0 ->
                (viewProxy.presenter as JobDetailDef.IPresenter).addCapability(capability)
            1 ->
                (viewProxy.presenter as JobDetailDef.IPresenter).addCapability(capability)
            2 ->
                (viewProxy.presenter as JobDetailDef.IPresenter).addCapability(capability)
            else ->
                (viewProxy.presenter as JobDetailDef.IPresenter).addCapability(capability)
        }
    }
}
