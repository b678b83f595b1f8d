package pool

import android.view.View
import com.briraren.app.ui.presentation.screens.pool.PoolPresenter
import com.briraren.app.ui.presentation.screens.pool.PoolViewProxy

/**
 * The kind picks the action: 0 resets the filter checkboxes to the PoolFilters() defaults, and any
 * other value applies the current checkbox and chip state.
 */
class PoolClickListener(private val viewProxy: PoolViewProxy, private val kind: Int): View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val default = PoolPresenter.PoolFilters()
                this.viewProxy.presenter.refreshJobs()
                viewProxy.binding.convoyFilter.isChecked = default.showConvoy
                viewProxy.binding.missionFilter.isChecked = default.showMission
                viewProxy.binding.declinedFilter.isChecked = default.showDeclined
                viewProxy.binding.myJobFilter.isChecked = default.showMyJob
                // Rebuilds the station chips from the full location set, so no location stays
                // deselected after a reset.
                viewProxy.updateStationFilters(allLocations = viewProxy.presenter.getFilters().allLocations)
            }
            else -> {
                // Only checked chips are kept. With none checked, the filter becomes an empty set
                // rather than null.
                val checked = viewProxy.locationChips.filter { it.value.isChecked }
                val keys = checked.map { it.key }
                val toSet = keys.toSet()
                // Loading is flagged when the chosen locations differ from allLocations, meaning
                // the list is being narrowed.
                viewProxy.presenter.setLoadingState(
                    viewProxy.presenter.getFilters().allLocations != toSet,
                    viewProxy.binding.myJobFilter.isChecked
                )
                this.viewProxy.presenter.applyFilters(
                    viewProxy.presenter.getFilters().copy(
                        showConvoy = viewProxy.binding.convoyFilter.isChecked,
                        showMission = viewProxy.binding.missionFilter.isChecked,
                        showDeclined = viewProxy.binding.declinedFilter.isChecked,
                        showMyJob = viewProxy.binding.myJobFilter.isChecked,
                        filteredLocations = toSet
                    )
                )
                // Hides the filter progress once the new filters have been handed to the
                // presenter.
                viewProxy.showProgress(false)
            }
        }
    }

}
