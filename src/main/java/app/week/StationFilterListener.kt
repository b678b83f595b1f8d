/*
 * When its button becomes checked, hands this listener's station filter to the week presenter.
 * Unchecking is ignored.
 */
package app.week

import android.widget.CompoundButton
import com.briraren.app.ui.presentation.screens.week.JobStationFilter
import com.briraren.app.ui.presentation.screens.week.WeekDef
import com.briraren.app.ui.presentation.screens.week.WeekViewProxy

class StationFilterListener(private val viewProxy: WeekViewProxy, private val stationFilter: JobStationFilter): CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The presenter is cast to WeekDef.IPresenter, so a presenter of any other type throws
        // ClassCastException here.
        if (isChecked) {
            (viewProxy.presenter as WeekDef.IPresenter).setFilter(stationFilter)
        }
    }
}
