/*
 * Binds one job to a pool list row. A single when picks the status label, a set of colour
 * resources and the showTime and showPriority flags from the job's status, the presenter's
 * selection mode and the timing type, and the code after it applies these to the bound views. The
 * time row shows start and end times with a quarter-hour-rounded time left or time late, or a
 * soon-available time instead. The labels, the plate line and the click handler come from the
 * presenter or the job. The toggled views get their visibility reassigned on every bind, so
 * recycled rows keep no stale visibility.
 */
package com.briraren.app.ui.presentation.screens.pool

import android.text.SpannableStringBuilder
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.TimingLeftType
import com.briraren.app.core.util.DateUtil
import com.briraren.app.databinding.ItemPoolJobBinding
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.virtuo.preparators.R
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType

class PoolJobViewHolder(val presenter: JobAdapterItemPresenter, viewBinding: ItemPoolJobBinding) :
      RecyclerView.ViewHolder(viewBinding.root) {

   companion object {
      /**
       * Differs from the view types 1 and 2 used by PoolJob and PoolHeader.
       */
      const val DEFAULT_VIEW_TYPE = 0
   }

   val gradientLeft = viewBinding.backgroundView
   val itemDate = viewBinding.startAndEndHours
   val itemLicensePlate = viewBinding.carPlate
   val itemContent = viewBinding.description
   val itemTitle = viewBinding.status
   val itemVirtuoEnd = viewBinding.endPoint
   val itemVirtuoStart = viewBinding.startPoint
   val priorityLabel = viewBinding.priority

   /**
    * strong matters only for PAST: the selection-mode active branch passes true to turn a past
    * timing red, while other callers pass false and get white.
    */
   fun getTimingColor(type: TimingLeftType, strong: Boolean) = when (type) {
      TimingLeftType.PAST -> if (strong) R.color.catalinaWatermelon else R.color.catalinaWhite
      TimingLeftType.LESS_THAN_30MN -> R.color.catalinaWatermelon
      TimingLeftType.LESS_THAN_1HR -> R.color.catalinaPeach
      TimingLeftType.MORE_THAN_1H -> R.color.catalinaGreyBlue
      TimingLeftType.START_DATE_IN_THE_FUTURE -> R.color.catalinaLightGreyBlue
   }

   /**
    * Starts from default colours and flags, lets the status branch overwrite some of them, then
    * applies them all to the views; with(itemView) supplies the context for string and colour
    * lookups.
    */
   fun bind(element: JobInterface) = with(itemView) {
      // duration color and labels
      val timingLeftType = presenter.getTimingLeftType(element)
      // Assigned only inside the final else branch, where every sub-branch sets it before it
      // becomes that branch's value.
      var timingLabel: String?
      var dueDateLabel: String? = null
      var timingPeriodColorResId: Int = R.color.catalinaLightGreyBlue
      var timingLabelColorResId: Int = R.color.catalinaBlueyGrey
      // text color
      var textColorResId: Int = R.color.catalinaBlackTwo
      var statusLightColor: Int = R.color.catalinaGreyBlue
      var statusDarkColor = R.color.catalinaLightBlueGreyTwo

      var showTime = false
      var showPriority = false

      var statusTextColor: Int = R.color.catalinaWhite
      var background: Int = R.color.catalinaWhite

      // Branch order decides the case: the declined and active branches need selection mode, so
      // with selection off a declined or active job falls through to completed or to else, while
      // with selection on a declined job that is also completed still shows as declined.
      val statusLabel = when {
         element.jobStatus == JobInterface.Status.DECLINED && presenter.isSelectionEnabled() -> {
            statusLightColor = R.color.catalinaLightPeach
            statusDarkColor = R.color.catalinaSalmon
            textColorResId = R.color.catalinaBlueyGrey
            statusTextColor = R.color.catalinaWhite
            context.getString(R.string.job_item_declined)
         }
         element.isActive && presenter.isSelectionEnabled() -> {
            timingPeriodColorResId = getTimingColor(timingLeftType, true)
            showTime = true
            showPriority = true
            statusLightColor = R.color.catalinaLightBlueGreyTwo
            context.getString(R.string.job_item_accepted)
         }
         // Completed rows differ by mode only in the gradient: with selection off the light end is
         // set to match the default dark end, and with selection on the default light end stays
         // and the dark end changes.
         element.isCompleted -> {
            if (!presenter.isSelectionEnabled()) {
               timingPeriodColorResId = R.color.catalinaLightGreyBlue
               statusLightColor = R.color.catalinaLightBlueGreyTwo
            } else {
               timingPeriodColorResId = R.color.catalinaLightGreyBlue
               statusDarkColor = R.color.catalinaUglyBlue
            }

            statusTextColor = R.color.catalinaWhite
            showPriority = true
            context.getString(R.string.jobs_list_header_completed)
         }

         else -> {
            // Remaining jobs: outside selection mode the label follows the status, otherwise it is
            // the start time for a future start or the available text.
            statusDarkColor = R.color.catalinaUglyBlue
            if (!presenter.isSelectionEnabled()) {
               timingPeriodColorResId = getTimingColor(timingLeftType, false)

               timingLabel = when {
                  element.jobStatus == JobInterface.Status.STARTED -> context.getString(R.string.jobs_list_header_in_progress)
                  !element.isSelectable -> context.getString(R.string.jobs_list_header_to_do_soon)
                  else -> context.getString(R.string.jobs_list_header_to_do)
               }
               // Non-started jobs get a flat dark status gradient, which the PAST case below
               // overrides.
               if (element.jobStatus != JobInterface.Status.STARTED) {
                  statusDarkColor = R.color.catalinaBlackTwo
                  statusLightColor = R.color.catalinaBlackTwo
               }

               // The due text has two lines, the label and then the time, and it is shown in
               // priorityLabel.
               if (element.scheduledDate != null) {
                  val due = context.getString(R.string.job_item_due_date)
                  val date = StringBuilder(due)
                  date.append("\n")
                  date.append(DateUtil.formatTime(element.scheduledDate, context))
                  dueDateLabel = date.toString()

               }

            } else if (timingLeftType == TimingLeftType.START_DATE_IN_THE_FUTURE) {
               timingPeriodColorResId = getTimingColor(timingLeftType, false)
               timingLabel = DateUtil.formatTime(element.startDateTime, context)

            } else {
               timingPeriodColorResId = getTimingColor(timingLeftType, false)
               timingLabel = context.getString(R.string.job_item_available)

            }

            // PAST overrides colours set above with white on a watermelon background and hides the
            // priority arrow; for example, a non-started job outside selection mode ends with a
            // white gradient instead of the dark one set above.
            if (timingLeftType == TimingLeftType.PAST) {
               showTime = true
               showPriority = false
               statusDarkColor = R.color.catalinaWhite
               statusLightColor = R.color.catalinaWhite
               statusTextColor = R.color.catalinaBlackTwo
               textColorResId = R.color.catalinaWhite
               timingLabelColorResId = R.color.catalinaWhite
               background = R.color.catalinaWatermelon
            } else if (timingLeftType == TimingLeftType.START_DATE_IN_THE_FUTURE) {
               // Outside selection mode a future start is shown by the soon-available branch
               // further down, which ignores showTime.
               showTime = !presenter.isSelectionEnabled()
               textColorResId = R.color.catalinaBlueyGrey
            } else {
               showTime = true
               showPriority = true
            }
            timingLabel
         }
      }

      // This view carries the due date, not a priority; dueDateLabel stays null in the other
      // branches, which clears text left over from a recycled row.
      priorityLabel.apply {
         text = dueDateLabel
         isVisible = presenter.isSelectable(element)
      }

      itemTitle.apply {
         setTextColor(ContextCompat.getColor(context, statusTextColor))
         // The dark colour goes first and the light one second, matching the pairs chosen above.
         setGradient(
            ContextCompat.getColor(context, statusDarkColor),
            ContextCompat.getColor(context, statusLightColor)
         )
         text = statusLabel
      }

      val textColor = ContextCompat.getColor(context, textColorResId)

      itemContent.setTextColor(textColor)
      priorityLabel.setTextColor(textColor)
      gradientLeft.setBackgroundResource(background)
      itemLicensePlate.setTextColor(textColor)

      // timingLabelColorResId still holds its default here, because only the PAST case changes it.
      if (!presenter.isSelectionEnabled() && timingLeftType == TimingLeftType.START_DATE_IN_THE_FUTURE) {
         itemDate.apply {
            isVisible = true
            setTextColor(ContextCompat.getColor(context, timingLabelColorResId))
            text = context.getString(
               R.string.job_item_soon_available_at,
               DateUtil.formatTime(element.startDateTime, context)
            )
         }
      } else {
         itemDate.apply {
            isVisible = showTime
            val labelColor = ContextCompat.getColor(context, timingLabelColorResId)
            val durationColor = ContextCompat.getColor(context, timingPeriodColorResId)

            setTextColor(labelColor)
            // One instant serves both day-offset formats, so the start and end times are compared
            // with the same moment.
            val instant = DateTime()
            text = with(SpannableStringBuilder()) {
               append(DateUtil.formatTimeWithDayOffset(instant, element.startDateTime, context))
               append(" → ")

               append(
                  VirtuoEmphasizeText
                     .create(context)
                     .apply {
                        // Not bold: the plain (secondary) part in the duration colour
                        setText(DateUtil.formatTimeWithDayOffset(instant, element.endDateTime, context))
                        // The end time stays unemphasized in the duration colour, unlike the
                        // asterisk-wrapped duration appended after it.
                        secondaryColor = durationColor
                        setEmphasized(false)
                     }
                     .buildSpannable()
               )

               // then add duration
               val period = Period(DateTime(), element.endDateTime, PeriodType.dayTime())
               // The dayTime type keeps years and months out of the period, which the toStandard
               // conversions require; hours and minutes are both totals, so 2h50m gives 2 and 170.
               var hours = period.toStandardHours()
               var minutes = period.toStandardMinutes()

               var hourRes = R.string.job_item_hours_left
               var minuteRes = R.string.job_item_minutes_left
               // An end time in the past makes the period negative; negating restores positive
               // counts, and the late strings replace the time-left strings.
               if (element.endDateTime.isBeforeNow) {
                  hourRes = R.string.job_item_hours_late
                  minuteRes = R.string.job_item_minutes_late
                  hours = hours.negated()
                  minutes = minutes.negated()
               }

               val displayHours = hours.hours
               // The minutes beyond the whole hours, so 170 - 2 * 60 = 50.
               val displayMinutes = minutes.minutes - displayHours * 60
               // With at least one hour, the remainder is rounded down to a quarter: 50 gives
               // 2.75, 20 gives 1.25 and 10 gives the plain 2; under an hour the minutes print as
               // they are, for example 40.
               var durationLabel = if (displayHours != 0) {
                  when {
                     displayMinutes < 15 -> context.resources.getString(hourRes, displayHours.toString())
                     displayMinutes >= 45 ->
                        context.resources.getString(hourRes, (displayHours + 0.75F).toString())
                     displayMinutes >= 30 ->
                        context.resources.getString(hourRes, (displayHours + 0.5F).toString())
                     displayMinutes >= 15 ->
                        context.resources.getString(hourRes, (displayHours + 0.25F).toString())
                     else -> context.resources.getString(hourRes, displayHours.toString())
                  }
               } else {
                  context.resources.getString(minuteRes, displayMinutes.toString())
               }
               // The bullet separates the duration from the end time.
               durationLabel = " • $durationLabel"
               append(
                  VirtuoEmphasizeText
                     .create(context)
                     .apply { setText("*$durationLabel*"); primaryColor = durationColor; isUnderlined = false }
                     .buildSpannable()
               )
            }
         }
      }

      // Status label
      val startLabel = presenter.getStatusLabel(element)

      itemVirtuoStart.apply {
         text = startLabel
         // Hidden when the presenter gives no start label.
         isVisible = !startLabel.isNullOrBlank()
         setTextColor(textColor)

      }

      itemVirtuoEnd.setTextColor(textColor)

      // Priority label
      val priorityLabelString = presenter.getPriorityLabel(element)
      // The arrow label needs both a priority label and a start label; without them it is hidden
      // below and gets no new text.
      val showLabels = !priorityLabelString.isNullOrBlank() && !startLabel.isNullOrBlank()
      if (showLabels) {
         itemVirtuoEnd.apply {
            VirtuoEmphasizeText
               .create(context)
               .apply {
                  // showPriority decides whether the arrow alone is wrapped in asterisks.
                  setText(if (showPriority) "*→* $priorityLabelString" else "→ $priorityLabelString")
                  primaryColor = ContextCompat.getColor(context, R.color.catalinaBlueyGrey)
                  isUnderlined = false
               }
               .applyTo(this)
         }
      }

      itemVirtuoEnd.isVisible = showLabels

      // Description
      itemContent.text = element.getTitle(context)

      // Car plate
      val desc = element.sortOrder
          .takeIf { it > 0 }
          ?.let { context.resources.getQuantityString(R.plurals.job_item_linked_jobs, it, it) }
      // A positive sortOrder shows a linked-jobs count in place of the plate and the model;
      // otherwise the plate is used, then the formatted model. shortId follows after " - ", and
      // null parts are dropped, so sortOrder 3 gives the plural text for 3 and then the shortId.
      itemLicensePlate.text =
         listOfNotNull(desc ?: element.plate ?: element.carModel?.let { presenter.formatLabel(it) }, element.shortId)
            .joinToString(" - ")

      // Set again on each bind so the click reports the row's current job.
      itemView.setOnClickListener { presenter.onJobSelected(element) }
   }

}
