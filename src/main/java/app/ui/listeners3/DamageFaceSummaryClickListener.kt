/*
 * Click listener for the damage face summary screen: type 0 calls the presenter's add-damage
 * action, and any other type calls validate.
 */
package app.ui.listeners3

import android.view.View
import com.briraren.app.ui.presentation.screens.damage.facesummary.DamageFaceSummaryViewProxy

class DamageFaceSummaryClickListener(
    private val viewProxy: DamageFaceSummaryViewProxy,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (type == 0) {
            viewProxy.presenter.onAddDamageClicked()
        }
        else {
            viewProxy.presenter.onValidateClicked()
        }
    }
}
