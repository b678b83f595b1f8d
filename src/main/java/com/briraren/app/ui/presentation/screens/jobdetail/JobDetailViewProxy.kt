/*
 * Fills the job-detail screen's views from a JobInterface and from presenter state, and sends user
 * taps back to the presenter through listener objects. The presenter drives it: updateJob rebuilds
 * the title, subtitle, start and fallback locations, dates, warning chip, numbered capability rows
 * and optional action rows, then may request the map. updateConnectionState drives the key widget.
 * Both methods finish with updateBottomSpace, which sizes the bottom spacer from the key widget's
 * visibility. Rows are tagged with their CapabilityType name so that showStep, hideStep and later
 * updateJob calls can find them again, and direction results reach the map through
 * DirectionMapReadyCallback.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.akexorcist.googledirection.DirectionCallback
import com.akexorcist.googledirection.model.Direction
import com.google.android.gms.maps.model.LatLng
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.model.Capability
import com.briraren.app.core.model.CapabilityType
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.TimingLeftType
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.DateUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.FragmentJobDetailBinding
import com.briraren.app.databinding.ItemCapabilityBinding
import com.briraren.app.databinding.ItemJobOptionalCapabilityBinding
import com.briraren.app.databinding.ItemLostItemElementBinding
import com.briraren.app.ui.util.PicassoLoader
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R
import java.io.File
import app.jobdetail.listeners.CapabilityClickListener
import app.jobdetail.listeners.OptionalCapabilityClickListener
import app.jobdetail.listeners.DirectionMapReadyCallback
import app.jobdetail.listeners.JobDetailClickListener
import app.jobdetail.listeners.JobDetailMapReadyCallback
import app.jobdetail.listeners.ParkingClickListener
import org.koin.core.qualifier.named

/**
 * Serves as both the presenter-facing view and the DirectionCallback, so a directions request can
 * be given this object and its success path leads straight to drawing on the map fragment.
 */
class JobDetailViewProxy(val binding: FragmentJobDetailBinding) :
    BaseViewProxy<JobDetailDef.IPresenter>(binding), JobDetailDef.IView, DirectionCallback {

    private val screenMargin = resources.getDimensionPixelSize(R.dimen.catalinaScreenMargin)

    // resolved from the "environmentScope" scope
    private val picassoLoader: PicassoLoader by lazy {
        // Because of the lazy delegate, the loader is only looked up on first use, which is the
        // first lost-item picture. getOrCreateScope creates the "environmentScope" scope with the
        // "Environment" qualifier if it does not exist yet, so this lookup does not depend on
        // anyone creating the scope first.
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>()
    }

    /**
     * Each JobDetailClickListener gets this proxy and its own integer, one per button, so a single
     * listener class can serve several buttons. Lock and unlock on the key view go straight to the
     * presenter instead.
     */
    init {
        binding.reportIssueButton.setOnClickListener(JobDetailClickListener(this, 0))
        binding.acceptButton.setOnClickListener(JobDetailClickListener(this, 1))
        binding.declineButton.setOnClickListener(JobDetailClickListener(this, 2))
        binding.keyView.setUnlockClickListener { presenter.unlockCar() }
        binding.keyView.setLockClickListener { presenter.lockCar() }
        binding.closeMapButton.setOnClickListener(JobDetailClickListener(this, 3))
        binding.refreshDirectionButton.setOnClickListener(JobDetailClickListener(this, 4))
    }

    override fun refresh() {
    }

    /**
     * Puts the accept button into a disabled loading state and hides decline. The
     * AcceptErrorMessage branch of showSnackMessage is what re-enables accept, with a retry label.
     */
    override fun hideProgress() {
        binding.declineButton.visibility = View.GONE
        binding.acceptButton.isEnabled = false
        binding.acceptButton.setBackgroundResource(R.drawable.bg_btn_ugly_blue_gradient)
        binding.acceptButton.setText(R.string.loading)
    }


    /**
     * Rebuilds the whole screen from the job, and it can run again on the same views: step rows
     * are cleared and recreated, and optional rows are reused by tag. The mapReady flag only
     * controls the map request at the very end.
     */
    override fun updateJob(ji: JobInterface, mapReady: Boolean) {
        VLog.e("Refreshing with job=$ji")
        val context = binding.root.context

        // set info
        binding.jobTitle.apply {
            text = ji.getTitle(context)
        }

        // set-up timing colors
        val timingLeft = presenter.getTimingLeft(ji)
        // The colour is computed once and reused for the end time text and for the fallback arrow
        // line. For example, LESS_THAN_1HR gives the peach colour, and PAST or LESS_THAN_30MN give
        // watermelon.
        val timingColor = when (timingLeft) {
            TimingLeftType.PAST, TimingLeftType.LESS_THAN_30MN -> R.color.catalinaWatermelon
            TimingLeftType.LESS_THAN_1HR -> R.color.catalinaPeach
            else -> R.color.catalinaGreyBlue
        }.let {
            ContextCompat.getColor(context, it)
        }

        // here we either manage a parent job, or a simple one
        if (ji.sortOrder > 0) {
            binding.jobSubtitle.text = resources.getQuantityString(
                R.plurals.job_item_linked_jobs,
                ji.sortOrder,
                ji.sortOrder,
            )

            // When no parking matches, pos is null and the name and address texts become empty.
            // One ParkingClickListener is shared by all three start views.
            val pos = presenter.findParking(ji.jobLocation?.locationId)
            binding.startLocationName.text = pos?.name
            binding.startAddress.text = pos?.address
            binding.startAdditionalNote.text = ji.jobLocation?.note
            val parkingClick = ParkingClickListener(this, pos, 0)
            binding.startLocationName.setOnClickListener(parkingClick)
            binding.startAdditionalNote.setOnClickListener(parkingClick)
            binding.startAddress.setOnClickListener(parkingClick)

            // In this layout only the start block is used, so all three end views are hidden.
            binding.endLocationName.visibility = View.GONE
            binding.endAddress.visibility = View.GONE
            binding.endAdditionalNote.visibility = View.GONE
        } else {
            // The plate is preferred over the car model name, and listOfNotNull drops missing
            // parts. With plate "AB-123" and shortId "X9" the subtitle is "AB-123 - X9"; if
            // shortId is null it is just "AB-123".
            val id = ji.plate ?: presenter.getCarModelName(ji.carModel)
            binding.jobSubtitle.text = listOfNotNull(id, ji.shortId).joinToString(separator = " - ")

            // handle fallback UI
            if (!ji.hasNoFallbackLocation) {
                binding.endLocationName.visibility = View.VISIBLE
                binding.endAddress.visibility = View.VISIBLE
            } else {
                binding.endLocationName.visibility = View.GONE
                binding.endAddress.visibility = View.GONE
            }

            // update fallback location
            ji.fallbackLocation?.describe(context).let {
                if (ji.hasNoFallbackLocation || it.isNullOrBlank()) {
                    binding.endAdditionalNote.visibility = View.GONE
                } else {
                    binding.endAdditionalNote.visibility = View.VISIBLE
                }
                binding.endAdditionalNote.text = it
            }

            // start address only when the location id is known
            if (ji.jobLocation?.locationId == null) {
                binding.startAddress.visibility = View.GONE
            } else {
                binding.startAddress.visibility = View.VISIBLE
            }

            // handle location note
            ji.jobLocation?.describe(context).let {
                if (it.isNullOrEmpty()) {
                    binding.startAdditionalNote.visibility = View.GONE
                } else {
                    binding.startAdditionalNote.visibility = View.VISIBLE
                }
                binding.startAdditionalNote.text = it
            }

            // now set up texts from location object
            val click: View.OnClickListener
            // A location that carries a raw address shows that address as its name and gets a
            // JobDetailClickListener. Otherwise the parking found by locationId supplies the name
            // and address and a ParkingClickListener.
            if (ji.jobLocation?.address != null) {
                binding.startLocationName.text = ji.jobLocation?.address
                click = JobDetailClickListener(this, 5)
            } else {
                val j = presenter.findParking(ji.jobLocation?.locationId)
                binding.startLocationName.text = j?.name
                binding.startAddress.text = j?.address
                click = ParkingClickListener(this, j, 1)
            }

            // and texts from fallback location object
            val newFallback: String?
            val to: View.OnClickListener
            // This mirrors the start logic for the fallback location. The chosen name is kept in
            // newFallback because it is shown through the emphasized arrow text below, not set
            // directly.
            if (ji.fallbackLocation?.address != null) {
                newFallback = ji.fallbackLocation?.address
                to = JobDetailClickListener(this, 6)
            } else {
                val j = presenter.findParking(ji.fallbackLocation?.locationId)
                newFallback = j?.name
                binding.endAddress.text = j?.address
                to = ParkingClickListener(this, j, 2)
            }

            // attach click listeners on them
            binding.startLocationName.setOnClickListener(click)
            binding.startAddress.setOnClickListener(click)
            binding.startAdditionalNote.setOnClickListener(click)
            binding.endLocationName.setOnClickListener(to)
            binding.endAddress.setOnClickListener(to)
            binding.endAdditionalNote.setOnClickListener(to)

            binding.endLocationName.let {
                // The emphasis helper gets the asterisk-marked arrow text and timingColor as its
                // primary colour. It then writes the styled result into endLocationName.
                VirtuoEmphasizeText.create(context = it.context).apply {
                    setText("*→* $newFallback")
                    primaryColor = timingColor
                    applyTo(it)
                }
            }
        }

        // set the dates
        binding.startDate.text = ji.startDateTime.toString("EEE, dd MMM")
        binding.startTime.text = DateUtil.formatTime(ji.startDateTime, context)
        binding.endDate.text = ji.endDateTime.toString("EEE, dd MMM")
        binding.endTime.text = DateUtil.formatTime(ji.endDateTime, context)

        // color the time left bottom text
        binding.endTime.setTextColor(timingColor)

        // set some additional notes
        ji.message.let {
            // One visibility value drives both the description and its header, so a blank message
            // hides the whole section.
            val visibility = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
            binding.jobDescription.visibility = visibility
            binding.jobDescriptionHeader.visibility = visibility
            binding.jobDescription.text = ji.message
        }

        // If a job is both too damaged and missing, the too-damaged label wins. Both cases share
        // the same outlined chip style: transparent fill, stroke and 35dp corner radius.
        if (ji.isCarTooDamaged) {
            binding.issueReportedChip.setText(R.string.job_warning_status_car_too_damaged)
            binding.issueReportedChip.background = AndroidUtil.createGradientDrawable(
                startColor = Color.TRANSPARENT,
                strokeColor = ContextCompat.getColor(this.context, R.color.catalinaBlackTwo),
                cornerRadius = AndroidUtil.dpToPx(35).toFloat()
            )
            binding.issueReportedChip.visibility = View.VISIBLE
        } else if (ji.isCarMissing) {
            binding.issueReportedChip.setText(R.string.job_warning_status_car_missing)
            binding.issueReportedChip.background = AndroidUtil.createGradientDrawable(
                startColor = Color.TRANSPARENT,
                strokeColor = ContextCompat.getColor(this.context, R.color.catalinaBlackTwo),
                cornerRadius = AndroidUtil.dpToPx(35).toFloat()
            )
            binding.issueReportedChip.visibility = View.VISIBLE
        } else {
            binding.issueReportedChip.visibility = View.GONE
        }

        // update buttons
        setRefreshing(!ji.isActive && ji.jobStatus != JobInterface.Status.DECLINED)

        // update capabilities
        // first, useful things
        val inflater = LayoutInflater.from(this.context)
        val capabilities = presenter.capabilities
        val mapReadyV2 = presenter.isMapReady()
        // then, filter the capabilities shown as numbered steps
        val stuffToDo = capabilities.filter {
            // The when lists every CapabilityType and is used as the filter's result, so adding a
            // new type will not compile until it is placed in the shown or hidden group here.
            when (it.capabilityType) {
                CapabilityType.USE_KEY,
                CapabilityType.LOCATION,
                CapabilityType.KEY_TO_BADGE,
                CapabilityType.CHECKLIST,
                CapabilityType.DAMAGE_REPORT,
                -> true
                CapabilityType.ALLOW_START,
                CapabilityType.ADD_A_NOTE,
                CapabilityType.REPORT_AN_ISSUE,
                CapabilityType.DECLARE_LOST_ITEM,
                -> false
            }
        }
        // filter the optional capabilities
        val extraActions = capabilities.filter { it.capabilityType.isNoteOrIssue() }

        // now display capabilities
        // first remove all views
        binding.capabilitiesContainer.removeAllViews()
        // Step numbers start at 1 and follow the filtered order. With three steps, the rows read
        // step 1 to 3 and only the first two show a separator.
        stuffToDo.forEachIndexed { index, item ->
            val step = index + 1
            // load the view
            val itemView = ItemCapabilityBinding.bind(
                inflater.inflate(
                    R.layout.item_capability,
                    binding.capabilitiesContainer,
                    false
                ).also {
                    // The view is inflated with attachToRoot false, so it gets the container's
                    // layout params, then added by hand before it is bound.
                    binding.capabilitiesContainer.addView(it)
                }
            )

            // update each line, first common steps
            // "default" values
            val capabilityState = (item as? Capability.StatefulCapability)?.capabilityState
                ?: Capability.CapabilityState.NOT_YET_AVAILABLE
            // These defaults are what the DONE state ends up with, since its branch only changes
            // the chip. A capability that is not a StatefulCapability is treated as
            // NOT_YET_AVAILABLE.
            var backgroundColor: Int = R.color.catalinaWhite
            var textColor: Int = R.color.catalinaLightBlueGreyTwo
            var displayRightArrow = false
            var onClick = false

            when (capabilityState) {
                Capability.CapabilityState.NOT_YET_AVAILABLE -> {
                    itemView.step.setChipBackground(ContextCompat.getColor(this.context, R.color.catalinaBlackTwo))
                    textColor = R.color.catalinaBlueyGrey
                }
                Capability.CapabilityState.AVAILABLE, Capability.CapabilityState.IN_PROGRESS -> {
                    itemView.step.setGradient(
                        ContextCompat.getColor(this.context, R.color.catalinaGreyBlue),
                        ContextCompat.getColor(this.context, R.color.catalinaGreyBlueGradient)
                    )
                    // A row is tappable only when it is available or in progress and the presenter
                    // reports the map ready. Otherwise no listener is attached at all.
                    onClick = mapReadyV2
                    textColor = R.color.catalinaBlackTwo
                    backgroundColor = R.color.catalinaPaleGreyThree
                    displayRightArrow = true
                }
                Capability.CapabilityState.DONE -> {
                    itemView.step.setChipBackground(ContextCompat.getColor(this.context, R.color.catalinaLightBlueGreyTwo))
                }
            }

            itemView.rootLayout.setBackgroundResource(backgroundColor)
            itemView.capabilityTitle.setTextColor(ContextCompat.getColor(this.context, textColor))
            itemView.arrow.visibility = if (displayRightArrow) View.VISIBLE else View.GONE
            itemView.step.text = itemView.rootLayout.context.getString(
                R.string.job_step,
                step.toString()
            )
            itemView.capabilityTitle.text = item.getLabel(this.context)
            itemView.capabilitySubtitle.visibility = View.GONE
            // The last row has step equal to stuffToDo.size, so it is the only row without a
            // separator.
            itemView.separator.visibility =
                if (step < stuffToDo.size) View.VISIBLE else View.GONE
            // set the capability type as tag
            itemView.rootLayout.tag = item.capabilityType.name

            // Rows are created new on each call, so a row that is not clickable never has a
            // leftover listener.
            if (onClick) {
                itemView.rootLayout.setOnClickListener(
                    CapabilityClickListener(this, item, 0)
                )
            }
        }

        // handle extra options
        if (ji.jobStatus == JobInterface.Status.STARTED) {
            extraActions.forEachIndexed { index, item ->
                // first, check if we have a next element or not
                val displaySeparator = index + 1 < extraActions.size
                // check if the item is already inflated
                val itemView = binding.optionalCapabilitiesContainer.findViewWithTag<View>(item.capabilityType.name)?.let {
                    ItemJobOptionalCapabilityBinding.bind(it)
                } ?: ItemJobOptionalCapabilityBinding.bind(
                    inflater.inflate(
                        R.layout.item_job_optional_capability,
                        binding.optionalCapabilitiesContainer,
                        false
                    ).also {
                        binding.optionalCapabilitiesContainer.addView(it)
                    }
                ).apply {
                    rootLayout.tag = item.capabilityType.name
                    simpleClickZone.setOnClickListener(CapabilityClickListener(this@JobDetailViewProxy, item, 1))
                    clickZoneWithShownContainer.setOnClickListener(CapabilityClickListener(this@JobDetailViewProxy, item, 2))
                    noteToOpsContainer.actionButtons.modify.setOnClickListener(CapabilityClickListener(this@JobDetailViewProxy, item, 3))
                    // The note container is hidden right away, without waiting for the presenter
                    // to send a new job.
                    noteToOpsContainer.actionButtons.delete.setOnClickListener {
                        presenter.deleteNoteToOps()
                        noteToOpsContainer.root.visibility = View.GONE
                    }

                    actionName.text = item.getLabel(this@JobDetailViewProxy.context)
                    // set the chip icon
                    actionName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        when (item.capabilityType) {
                            CapabilityType.ADD_A_NOTE -> R.drawable.ic_note_to_ops
                            CapabilityType.REPORT_AN_ISSUE -> R.drawable.ic_report_issue
                            CapabilityType.DECLARE_LOST_ITEM -> R.drawable.ic_lost_item
                            else -> 0
                        },
                        0, 0, 0
                    )
                    // set the drawable padding, depending on the icon
                    actionName.compoundDrawablePadding =
                        AndroidUtil.dpToPx(
                            when (item.capabilityType) {
                                CapabilityType.ADD_A_NOTE -> 14
                                CapabilityType.REPORT_AN_ISSUE -> 12
                                CapabilityType.DECLARE_LOST_ITEM -> 11
                                else -> 0
                            }
                        )

                    actionSeparator.visibility = if (displaySeparator) View.VISIBLE else View.GONE
                }

                // extra actions handling
                when (item.capabilityType) {
                    CapabilityType.ADD_A_NOTE -> {
                        // The note text comes from presenter.currentStep. When it is present, the
                        // shown-container click zone and the note are displayed instead of the
                        // simple click zone.
                        val currentStep = presenter.currentStep
                        val notePresent = !currentStep.isNullOrBlank()
                        itemView.noteToOpsContainer.root.visibility = if (notePresent) View.VISIBLE else View.GONE
                        itemView.simpleClickZone.visibility = if (notePresent) View.GONE else View.VISIBLE
                        itemView.clickZoneWithShownContainer.visibility = if (notePresent) View.VISIBLE else View.GONE
                        // write the note if available
                        itemView.noteToOpsContainer.noteText.text = currentStep
                    }
                    CapabilityType.DECLARE_LOST_ITEM -> {
                        // An empty foundItems list shows only the simple click zone. Otherwise the
                        // item list is rebuilt from scratch each time this runs.
                        val objects = presenter.foundItems
                        itemView.simpleClickZone.visibility = if (objects.isEmpty()) View.VISIBLE else View.GONE
                        itemView.clickZoneWithShownContainer.visibility = if (objects.isNotEmpty()) View.VISIBLE else View.GONE
                        itemView.lostItemContainer.visibility = if (objects.isNotEmpty()) View.VISIBLE else View.GONE
                        // first remove all views, albeit it's not optimized
                        itemView.lostItemContainer.removeAllViews()
                        // now iterate on each object
                        objects.forEach { obj ->
                            // inflate the element view
                            val binding = ItemLostItemElementBinding.bind(
                                inflater.inflate(R.layout.item_lost_item_element, itemView.lostItemContainer, false).also {
                                    itemView.lostItemContainer.addView(it)
                                }
                            )

                            // fill it with object data
                            binding.lostItemText.text = obj.description
                            // The picture file is loaded through the loader's picasso instance,
                            // fitted and center-cropped into the element's image view.
                            picassoLoader.picasso.load(File(obj.imagePath ?: "")).fit().centerCrop().into(binding.lostItemPicture)
                            binding.lostItemActionButtons.modify.setOnClickListener { presenter.editFoundItem(obj) }
                            // The delete listener gets the row, the element binding, this proxy
                            // and the object, so it can act on both the row and the single
                            // element.
                            binding.lostItemActionButtons.delete.setOnClickListener(OptionalCapabilityClickListener(itemView, binding, this@JobDetailViewProxy, obj))
                        }
                    }
                    else -> {
                        /* NOP */
                    }
                }
            }
        } else {
            // on other states, just remove items if any
            binding.optionalCapabilitiesContainer.removeAllViews()
        }

        if (mapReady) {
            // The integer passed to JobDetailMapReadyCallback is 1 here and 0 in loadMap, so the
            // callback can tell the two requests apart. Nothing happens if the presenter returns
            // no map fragment.
            presenter.getMapFragment()?.getMapAsync(JobDetailMapReadyCallback(this, 1))
        }

        // This runs last so the spacer height reflects the key view's current visibility.
        updateBottomSpace()
    }

    override fun updateConnectionState(visible: Boolean, plate: String?, state: ConnectionState) {
        // When the key view is hidden, its plate, state and chip listener are left as they were.
        binding.keyView.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            binding.keyView.setPlate(plate)
            binding.keyView.setKeyState(state)

            when (state) {
                // These states make the chip call onConnectionAction, a missing key makes it call
                // downloadKey, and every remaining state removes the chip listener.
                ConnectionState.ErrorBluetooth,
                ConnectionState.ErrorBluetoothAuthorize,
                ConnectionState.ErrorUnknown,
                ConnectionState.NotConnected,
                -> binding.keyView.setChipClickListener { presenter.onConnectionAction() }
                ConnectionState.ErrorKeyNotDownloaded -> binding.keyView.setChipClickListener { presenter.downloadKey() }
                ConnectionState.ErrorFatal,
                ConnectionState.ErrorInvalidKey,
                ConnectionState.ErrorTooLate,
                ConnectionState.Loading,
                is ConnectionState.Ready,
                -> binding.keyView.setChipClickListener(null)
            }
        }
        // The key view may have just appeared or disappeared, which changes the spacer height.
        updateBottomSpace()
    }

    /**
     * The annotation only silences the missing-permission lint warning. The map is requested
     * asynchronously, with 0 as the callback's integer.
     */
    @SuppressLint("MissingPermission")
    override fun loadMap() {
        presenter.getMapFragment()?.getMapAsync(JobDetailMapReadyCallback(this, 0))
    }

    override fun onDirectionSuccess(direction: Direction?, rawBody: String?) {
        // The direction, which may be null, is held in DirectionMapReadyCallback until the map is
        // ready.
        presenter.getMapFragment()?.getMapAsync(DirectionMapReadyCallback(direction, this))
    }

    override fun onDirectionFailure(t: Throwable?) {
    }

    override fun updateMapState(refreshing: Boolean, mapLoading: Boolean) {
        // updateMapState and updateLoadingState both set whiteBackground, so whichever is called
        // last decides its visibility.
        binding.whiteBackground.visibility = if (mapLoading) View.VISIBLE else View.GONE
        binding.initRefreshGroup.visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    override fun updateLoadingState(loading: Boolean, mapLoading: Boolean) {
        binding.whiteBackground.visibility = if (mapLoading) View.VISIBLE else View.GONE
        binding.jumpingLoader.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun setRefreshing(refreshing: Boolean) {
        // if refreshing is true (a pending job), accept and decline are shown; otherwise both are hidden
        binding.declineButton.visibility = if (refreshing) View.VISIBLE else View.GONE
        binding.acceptButton.visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    /**
     * The second showMessage argument is true only for SimpleErrorMessage, and the third is the
     * negation of isPermanentBanner. DeliveryMeetAction and SendReportAction also pass a trailing
     * action that calls the presenter.
     */
    override fun showSnackMessage(message: JobDetailSnackMessage) {
        VLog.e("message=$message")
        when (message) {
            is AcceptErrorMessage -> {
                // accept message displayed separately
                binding.declineButton.visibility = View.GONE
                binding.acceptButton.setBackgroundResource(R.drawable.bg_btn_50radius_black)
                binding.acceptButton.setText(R.string.retry)
                binding.acceptButton.isEnabled = true
            }
            is SimpleMessage -> binding.snackContainer.showMessage(
                message.text,
                false,
                !message.isPermanentBanner
            )
            is SimpleErrorMessage -> binding.snackContainer.showMessage(
                message.text,
                true,
                !message.isPermanentBanner
            )
            is ReportSent -> binding.snackContainer.showMessage(
                message.text,
                false,
                !message.isPermanentBanner
            )
            is DeliveryMeetAction -> binding.snackContainer.showMessage(
                message.text,
                false,
                !message.isPermanentBanner
            ) {
                presenter.openMeet()
            }
            is SendReportAction -> binding.snackContainer.showMessage(
                message.text,
                false,
                !message.isPermanentBanner
            ) {
                presenter.refresh()
            }
            else -> { /* DO NOTHING */ }
        }
    }

    override fun hideStep() {
        // Finds the USE_KEY step row by the tag set in updateJob. If that row does not exist,
        // nothing happens.
        binding.capabilitiesContainer.findViewWithTag<View>(CapabilityType.USE_KEY.name)?.let {
            val itemView = ItemCapabilityBinding.bind(it)
            itemView.progress.visibility = View.GONE
            itemView.progress.progress = 0
            itemView.capabilityTitle.text = CapabilityType.USE_KEY.getLocalizedLabel(context)
        }
    }

    /**
     * Works on the USE_KEY row found by tag, so it only has an effect after updateJob has created
     * that row. A later updateJob replaces the row and drops the progress.
     */
    override fun showStep(stepProgressPercent: Int) {
        binding.capabilitiesContainer.findViewWithTag<View>(CapabilityType.USE_KEY.name)?.let {
            val itemView = ItemCapabilityBinding.bind(it)
            itemView.progress.visibility = View.VISIBLE
            itemView.progress.progress = stepProgressPercent
            val suffix = CapabilityType.USE_KEY.getLocalizedLabel(context)
            // For example, 45 shows the key_download_percent string built from the USE_KEY label
            // and 45, with the bar at 45.
            itemView.capabilityTitle.text = context.getString(
                R.string.key_download_percent,
                suffix, stepProgressPercent
            )
            // At exactly 100, the bar and the percent label stay up for 200 ms. After that the bar
            // is hidden and the title goes back to the plain label.
            if (stepProgressPercent == 100) {
                itemView.progress.postDelayed(
                    {
                        itemView.progress.visibility = View.GONE
                        itemView.capabilityTitle.text = suffix
                    },
                    200
                )
            }
        }
    }

    // LOCAL FUNCTIONS
    private fun updateBottomSpace() {
        // The spacer is 120dp, plus expert_key_height when the key view is visible. takeIf returns
        // null otherwise, so the extra height falls back to 0.
        val baseHeight = AndroidUtil.dpToPx(120)
        val expertKeyScreenHeight = context.resources.getDimensionPixelSize(R.dimen.expert_key_height)
            .takeIf { binding.keyView.visibility == View.VISIBLE }
        val newHeight = baseHeight + (expertKeyScreenHeight ?: 0)

        // if the new height is the same as the previous one, do not do anything
        if (binding.bottomSpace.height != newHeight) {
            binding.bottomSpace.apply {
                // Assigning layoutParams again, rather than only changing the height field, makes
                // the view lay itself out again.
                layoutParams = layoutParams.apply {
                    this.height = newHeight
                }
            }
        }
    }

    /**
     * A null position returns before the address opening is logged.
     */
    fun openMapsApp(latLng: LatLng?, destination: String?) {
        if (latLng == null) {
            return
        }

        presenter.logAddressOpened()

        // A non-blank destination is URI-encoded and used as the query. Otherwise the coordinates
        // are used. For example, latitude 48.85 and longitude 2.35 with no destination give
        // geo:48.85,2.35?q=48.85,2.35.
        val encodedDestinationName = if (!destination.isNullOrBlank()) {
            Uri.encode(destination)
        } else {
            // fall-back
            "${latLng.latitude},${latLng.longitude}"
        }

        val uri: Uri = Uri.parse("geo:" + latLng.latitude + "," + latLng.longitude + "?q=" + encodedDestinationName)
        val mapIntent = Intent(Intent.ACTION_VIEW, uri)
        val packageManager = context.packageManager
        // Starting only when some activity resolves the geo intent avoids
        // ActivityNotFoundException. The address opening has already been logged either way.
        val activities = packageManager.queryIntentActivities(mapIntent, 0)
        val isIntentSafe = activities.isNotEmpty()
        if (isIntentSafe) {
            context.startActivity(mapIntent)
        }
    }
}
