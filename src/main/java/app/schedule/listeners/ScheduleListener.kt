/*
 * Wires the schedule screen's toolbar menu and pull-to-refresh gesture to its presenter: a refresh
 * resets the job-item instance count, then reloads jobs, and the search item opens search.
 */
package app.schedule.listeners

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briraren.app.core.model.JobItem
import com.briraren.app.ui.presentation.screens.schedule.ScheduleViewProxy
import com.virtuo.preparators.R

class ScheduleListener(val scheduleView: ScheduleViewProxy, index: Int) : Toolbar.OnMenuItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        JobItem.setInstanceCount(0)
        scheduleView.presenter.reloadJobs(true)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Only action_search returns true, which marks the click as handled; any other id returns
        // false so the toolbar treats it as unhandled.
        return when (item.itemId) {
            R.id.action_search -> {
                scheduleView.presenter.openSearch()
                true
            }

            else -> {
                false
            }
        }
    }

}
