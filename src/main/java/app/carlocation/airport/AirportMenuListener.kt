/*
 * Routes two kinds of events from the airport car-location screen to its view proxy. Toolbar
 * clicks are handled only for the close item, by casting the proxy's presenter to the airport
 * presenter interface. Checked-state changes in the terminal and parking group refresh the confirm
 * button.
 */
package app.carlocation.airport

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.briraren.app.ui.presentation.screens.carlocation.airport.CarLocationAirportDef
import com.briraren.app.ui.presentation.screens.carlocation.airport.CarLocationAirportViewProxy
import com.briraren.app.ui.view.FlexBoxCheckGroup
import com.virtuo.preparators.R

/** Forwards the toolbar's [R.id.action_close] item to the presenter's close(). */
class AirportMenuListener(val viewProxy: CarLocationAirportViewProxy, val kind: Int) :
    Toolbar.OnMenuItemClickListener,
    FlexBoxCheckGroup.OnCheckedChangeListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Stays false for any item other than close, so the toolbar reports that item as not
        // consumed.
        var result = false
        when (item.itemId) {
            R.id.action_close -> {
                (viewProxy.presenter as CarLocationAirportDef.IPresenter).close()
                result = true
            }
            else -> {
            }
        }
        return result
    }

    /** A terminal or parking was picked: the confirm button follows the choices. */
    override fun onCheckedChanged(view: View?) {
        viewProxy.updateConfirmButton()
    }
}
