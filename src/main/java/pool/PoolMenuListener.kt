/*
 * Handles swipe-to-refresh and toolbar menu clicks on the pool screen. A refresh resets the job
 * instance count and reloads jobs. Only the filters menu item is consumed; it shows progress when
 * location filters are set.
 */
package pool

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briraren.app.core.model.JobItem
import com.briraren.app.ui.presentation.screens.pool.PoolViewProxy
import com.virtuo.preparators.R

class PoolMenuListener(private val viewProxy: PoolViewProxy, kind: Int): SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener {
    /**
     * Called when a swipe gesture triggers a refresh.
     */
    override fun onRefresh() {
        // The count is reset before reloading, so the reloaded items count from zero.
        JobItem.setInstanceCount(0)
        viewProxy.presenter.reloadJobs(true)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_filters) {
            // Progress is shown only when filteredLocations is not null, but the item is reported
            // as handled either way.
            viewProxy.presenter.getFilters().filteredLocations?.let {
                viewProxy.showProgress(true)
            }
            true
        } else false
    }

}
