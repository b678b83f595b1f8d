/*
 * Drives the meet screen: confirm logs a confirmation event and navigates to the delivery screen
 * with DeliveryMode.Meet, while the back button logs a cancel event. Analytics go through an
 * AnalyticsManager looked up lazily in a Koin scope. Coroutines run in the shared view model's
 * scope.
 */
package com.briraren.app.ui.presentation.screens.carlocation.meet

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier

@AnalyticsLoggerAnnotation(tag = "dnc_meet_confirmation")
class CarLocationMeetPresenter(provider: CarLocationMeetDef.IDataProvider,
                               view: CarLocationMeetDef.IView,
                               override val viewModel: CarLocationViewModel,
                               private val jobId: String) :
        BasePresenter<CarLocationMeetDef.IDataProvider, CarLocationMeetDef.IView>(provider, view),
        CarLocationMeetDef.IPresenter {

    // Resolved from the "environmentScope" Koin scope
    private val analyticsManager: AnalyticsManager by lazy {
        // getOrCreateScope returns the existing scope with this id or opens a new one. Because of
        // lazy, the lookup waits until the first event is logged.
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }

    override fun getStatusBarColorType(): BasePresenter.StatusBarColorType = BasePresenter.StatusBarColorType.ManualColoration

    override fun getStatusBarBackground(): Drawable? = ContextCompat.getDrawable(context, R.drawable.ugly_blue_vertical_gradient)

    /**
     * Coroutines launched here are tied to the view model's lifetime, so they are cancelled when
     * the view model is cleared rather than when this dialog closes.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    /**
     * Logs the cancel event and then returns false, so the back press is not consumed here.
     */
    override fun handlesBackPress(): Boolean {
        analyticsManager.logEvent(AnalyticsEvent.MeetCancel)
        return false
    }

    override fun close() {
        // Does nothing if the presenter is no longer attached to an activity.
        activity?.onBackPressed()
    }

    override fun confirm() {
        analyticsManager.logEvent(AnalyticsEvent.MeetConfirm)
        navigate(CarLocationMeetFragmentDirections.actionCarLocationMeetToCarLocationDelivery(
                jobId, CarLocationViewModel.DeliveryMode.Meet))
    }
}
