package com.briraren.app.ui.presentation.screens.damage.report

import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.presenter.BasePresenter.StatusBarColorType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.qualifier.StringQualifier

@AnalyticsLoggerAnnotation(tag = "damage_report_all_faces")
class TorreTixPresenter(provider: TorreTixDef.IDataProvider,
                            view: TorreTixDef.IView,
                            override val viewModel: TorreTixViewModel,
                            private val jobId: String,
                            private val torreTixMode: TorreTixViewModel.TorreTixMode):
    BasePresenter<TorreTixDef.IDataProvider, TorreTixDef.IView>(provider, view),
    TorreTixDef.IPresenter {

    // analytics manager resolved from the environment scope
    private val analyticsManager: AnalyticsManager by lazy {
        // Resolved lazily on first log, creating the "environmentScope" Koin scope if it does not
        // exist yet.
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }

    /**
     * Work launched here follows the view model's lifetime, not the presenter's, so it is
     * cancelled only when the view model is cleared.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    override fun getStatusBarColorType() = StatusBarColorType.ManualColoration

    // observer of the view model events
    lateinit var eventObserver: Observer<Event<TorreTixViewModel.TorreTixEvent>>

    init {
        viewModel.setJobId(jobId)
        viewModel.mode = torreTixMode

        // show the car picture as soon as possible
        provider.vehicle?.let {
            // Assumes the view is a TorreTixViewProxy; any other IView implementation throws a
            // ClassCastException here.
            with(view as TorreTixViewProxy) {
                showVehicle(it)
                // The event observer is registered only in CLASSIC mode, so eventObserver stays
                // uninitialized in every other mode.
                if (torreTixMode == TorreTixViewModel.TorreTixMode.CLASSIC) {
                    showDamageReviews(viewModel.allReviews)

                    // observe events fired from the viewModel
                    eventObserver = Observer<Event<TorreTixViewModel.TorreTixEvent>> { event ->
                        // The type is checked first, so events meant for other screens stay unhandled.
                        if (event.content is TorreTixViewModel.TorreTixEvent.DamageReviewsUpdated &&
                            event.getContentIfNotHandled() != null) {
                            showDamageReviews(viewModel.allReviews)
                        }
                    }.apply { viewModel.events.observeForever(this) }
                }
            }

        } ?: run { activity?.onBackPressed() }
    }

    /**
     * Clears the job id on back, then returns false so the default back handling still runs.
     */
    override fun handlesBackPress(): Boolean {
        viewModel.setJobId("")
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // observeForever is not tied to a lifecycle, so the observer must be removed by hand or
        // the view model keeps this presenter alive; the check covers modes that never registered
        // it.
        if (::eventObserver.isInitialized) {
            viewModel.events.removeObserver(eventObserver)
        }
    }

    override fun onValidate() {

        analyticsManager.logEvent(AnalyticsEvent.TorreTixSendReport)

        when (val job = viewModel.job) {
            is Convoy -> {
                val statusRequest = viewModel.allReviews

                // reviews to validated damage list(s)
                .map { it.damageList.filter {
                    it.reportStatus is TorreTixViewModel.TorreTixStatus.Validated.CustomerReported ||
                    it.reportStatus is TorreTixViewModel.TorreTixStatus.Validated.ExpertReported
                } }

                // flatten each face damages list(s)
                .flatten()

                // map validated damage requests
                .mapNotNull {
                    // An expert-reported damage with no sha1 is dropped from the request when
                    // computeSha1 returns null. Here a customer-reported damage, or an expert one
                    // whose sha1 is already set, keeps its id.
                    when(it.reportStatus) {
                        is TorreTixViewModel.TorreTixStatus.Validated.CustomerReported -> { it.damage }
                        is TorreTixViewModel.TorreTixStatus.Validated.ExpertReported -> {

                            // if the damage has already been uploaded before i.e. it has a sha1 prop set,
                            // we just move on and keep the damage as is.
                            if (it.damage.imageSha1.isNullOrBlank()) {
                                // if sha1 property is not set, set it, and use the resulting damage
                                viewModel.imageManager.computeSha1(it.damage.imageUrl)?.let { sha1 ->
                                    it.damage.copy(id = null, imageSha1 = sha1)
                                }
                            } else {
                                // no need to update the sha1 prop since it has been done before.
                                it.damage
                            }
                        }
                        // damage has been NOT reported by customer or/and NOT reported by expert
                        else -> null
                    }
                }

                // The request is tied to the convoy job with no intervention id; build can return
                // null.
                val damageRequest = InspectionStatusRequest.Builder(job, null).apply {
                    // set damage list
                    setDamages(statusRequest)
                    setStart(job.getMileageStart(), job.getEnergyStart())
                }.build(job.getMileage(), job.getEnergy())

                if (damageRequest == null) {
                    // With no request, the job is left unchanged, but the screen is still closed
                    // below.
                    CrashlyticsUtil.recordException(Exception("Created status request for job(${job.interventionRef}) is null!"))
                } else {
                    // a check-in inspection is queued and sent right away
                    if (damageRequest.jobStage == InspectionStatusRequest.JobStage.CONVOY_CHECKIN) {
                        // Only a check-in request is queued and flushed right away; other stages
                        // are only attached to the job.
                        viewModel.inspectionSender.add(damageRequest)
                        viewModel.inspectionSender.flush()
                    }
                    // Appending rather than replacing keeps earlier reports on the job.
                    if (job.damageReports == null) {
                        job.damageReports = ArrayList()
                    }
                    job.damageReports = job.damageReports + damageRequest
                    coroutineScope.launch { viewModel.validateTorreTix(job) }
                }
            }

            is InterventionJobItem -> {
                val statusRequest = viewModel.allReviews

                    // reviews to validated damage list(s)
                    .map { it.damageList.filter {
                        it.reportStatus is TorreTixViewModel.TorreTixStatus.Validated.CustomerReported ||
                        it.reportStatus is TorreTixViewModel.TorreTixStatus.Validated.ExpertReported
                    } }

                    // flatten each face damages list(s)
                    .flatten()

                    // map validated damage requests
                    .mapNotNull { cd ->
                        when(cd.reportStatus) {
                            is TorreTixViewModel.TorreTixStatus.Validated.CustomerReported -> { cd.damage.copy(id = null) }
                            is TorreTixViewModel.TorreTixStatus.Validated.ExpertReported -> {

                                // if the damage has already been uploaded before i.e. it has a sha1 prop set,
                                // we keep its sha1.
                                if (cd.damage.imageSha1.isNullOrBlank()) {
                                    // if sha1 property is not set, set it, and use the resulting damage
                                    viewModel.imageManager.computeSha1(cd.damage.imageUrl)?.let { sha1 ->
                                        cd.damage.copy(id = null, imageSha1 = sha1)
                                    }
                                } else {
                                    // no need to update the sha1 prop since it has been done before.
                                    cd.damage.copy(id = null)
                                }
                            }
                            // damage has been NOT reported by customer or/and NOT reported by expert
                            else -> null
                        }
                    }

                // A job without an intervention yields no request and takes the null branch below.
                val damageRequest = job.intervention?.let {
                    InspectionStatusRequest.Builder(null, it.id).apply {
                        // set damage list
                        setDamages(statusRequest)
                        setStart(it.mileageStart, it.energy_start)
                    }.build(it.mileage, it.energy)
                }

                if (damageRequest == null) {
                    CrashlyticsUtil.recordException(Exception("Created status request for job(${job.interventionRef}) is null!"))
                } else {
                    if (job.damageReports == null) {
                        job.damageReports = ArrayList()
                    }
                    job.damageReports = job.damageReports + damageRequest
                    coroutineScope.launch { viewModel.validateTorreTix(job) }
                }
            }
        }

        // The screen is closed after every validation, including when no request could be built.
        activity?.onBackPressed()
    }

    override fun onZoneSelected(zone: DamageZone.DamageGlobalZone) {

        analyticsManager.logEvent(AnalyticsEvent.TorreTixOpenFace)

        // Without a loaded job the tap is ignored, apart from the analytics event.
        if (viewModel.job != null) {
            val action: NavDirections
            // User is taking pictures, directly go to screen to report a new damage
            if (torreTixMode == TorreTixViewModel.TorreTixMode.CAR_TOO_DAMAGED) {
                // In this mode the face review is skipped and the user goes straight to the
                // camera.
                action = TorreTixFragmentDirections.actionTorreTixToNewDamageTakePicture(zone)
            } else {
                // valid review for current zone if any, or create it
                val review = viewModel.findOrCreateReview(zone)

                // A damage is pending only if no choice was made for it and it is not already
                // validated.
                val pendingDamages = review.damageList.any {
                    it.reportStatus is TorreTixViewModel.TorreTixStatus.NoChoice &&
                            !it.damage.isValidated
                }

                // Review happens only once per face: an already reviewed face, or one with no
                // pending damage, opens the summary even if choices are still missing.
                action = if (!review.hasBeenReviewed && pendingDamages) {
                    // review required
                    TorreTixFragmentDirections.actionTorreTixToPrivaDex(zone)
                } else {
                    TorreTixFragmentDirections.actionTorreTixToDamageFaceSummary(zone)
                }
            }

            navigate(action)
        }
    }
}
