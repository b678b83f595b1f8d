/*
 * Builds the file name for a damage photo from the shared TorreTix view model: the job id, the
 * job's report count, the global zone raw value of the display review for the presenter's zone,
 * and the number of expert-reported damages in the cached review.
 */
package com.briraren.app.ui.presentation.screens.newdamage.takepicture

import com.briraren.app.ui.presentation.presenter.BasePictureDataProvider
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel

class DamageTakePictureDataProvider : BasePictureDataProvider<DamageTakePictureDef.IPresenter>(), DamageTakePictureDef.IDataProvider {

    /**
     * Builds "<jobId>_torreTix<reports>_<zone>_<expertReported>_damage.jpg"; a missing job or
     * review counts as 0, e.g. job 42, 3 reports, 1 expert-reported damage gives
     * "42_torreTix3_<zone>_1_damage.jpg".
     */
    override fun getPictureFileName(): String {
                // Each segment is read from presenter.viewModel at call time, so two calls can
                // give different names if the job or the cached review changes in between.
                return StringBuilder()
            .append(presenter.viewModel.jobId)
            .append("_torreTix")
            .append(presenter.viewModel.job?.damageReports?.size ?: 0)
            .append("_")
            .append(presenter.viewModel.getDisplayReview(presenter.globalZone).carGlobalZone.rawValue)
            .append("_")
            .append(presenter.viewModel.cachedReview?.damageList?.filter { damage -> damage.reportStatus is TorreTixViewModel.TorreTixStatus.Validated.ExpertReported }?.size ?: 0)
            .append("_damage.jpg")
            .toString()
    }
}
