/*
 * Handles clicks on the pool filter panel, with `kind` choosing the action. Kind 0 resets the
 * filters: it refreshes jobs, sets every checkbox to the defaults of a fresh PoolFilters and shows
 * all stations again. Any other kind applies the filters: it gathers the checked location chips
 * into a set, updates the loading state, passes a copy of the current filters with the checkbox
 * values and the location set to the presenter, and hides the progress indicator.
 */
package pool

import android.view.View
import com.briraren.app.ui.presentation.screens.pool.PoolPresenter
import com.briraren.app.ui.presentation.screens.pool.PoolViewProxy

class PoolClickListener(private val viewProxy: PoolViewProxy, private val kind: Int): View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // A new PoolFilters supplies the default checkbox values, so the reset follows
                // whatever defaults that class declares.
                val default = PoolPresenter.PoolFilters()
                this.viewProxy.presenter.refreshJobs()
                viewProxy.binding.convoysFilter.isChecked = default.showConvoy
                viewProxy.binding.missionsFilter.isChecked = default.showMission
                viewProxy.binding.declinedJobsFilter.isChecked = default.showDeclined
                viewProxy.binding.myJobsFilter.isChecked = default.showMyJob
                viewProxy.updateStationFilters(stations = viewProxy.presenter.getFilters().allLocations)
            }
            else -> {
                // Only chips whose view is checked are kept; their map keys become the set of
                // selected locations.
                val checked = viewProxy.locationChips.filter { it.value.isChecked }
                val keys = checked.map { it.key }
                val toSet = keys.toSet()
                // The first argument is true when the selection differs from all locations. For
                // example, with allLocations {A, B} and only A checked, it is true; with both
                // checked, it is false.
                viewProxy.presenter.setLoadingState(
                    viewProxy.presenter.getFilters().allLocations != toSet,
                    viewProxy.binding.myJobsFilter.isChecked
                )
                this.viewProxy.presenter.applyFilters(
                    viewProxy.presenter.getFilters().copy(
                        showConvoy = viewProxy.binding.convoysFilter.isChecked,
                        showMission = viewProxy.binding.missionsFilter.isChecked,
                        showDeclined = viewProxy.binding.declinedJobsFilter.isChecked,
                        showMyJob = viewProxy.binding.myJobsFilter.isChecked,
                        filteredLocations = toSet
                    )
                )
                // Hides the progress indicator that PoolMenuListener shows when the filter menu is
                // opened.
                viewProxy.showProgress(false)
            }
        }
    }

}
