/*
 * Routes week screen actions to the presenter: pull-to-refresh reloads the jobs with true, and the
 * search menu item opens search.
 */
package app.week

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briraren.app.ui.presentation.screens.week.WeekDef
import com.briraren.app.ui.presentation.screens.week.WeekViewProxy
import com.virtuo.preparators.R

class WeekMenuListener(private val viewProxy: WeekViewProxy, index: Int)
: Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() = (viewProxy.presenter as WeekDef.IPresenter).reloadJobs(true)

    /**
     * Returns true only for action_search, which reports the click as handled. Every other item
     * returns false, meaning not handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        var result = false
        if (item.itemId == R.id.action_search) {
            (viewProxy.presenter as WeekDef.IPresenter).openSearch()
            result = true
        }
        return result
    }
}
