/*
 * Defines the closed set of analytics events the app can log, each being a fixed event name plus
 * an optional Bundle of parameters. Events without parameters are single shared objects whose
 * params stay null. Events with parameters are classes whose constructor arguments are packed into
 * a Bundle through bundleOf, so each instance carries its own values.
 */
package com.briraren.app.core.manager

import android.os.Bundle

import androidx.core.os.bundleOf

/**
 * Subclasses fix both name and params in their constructor call, so callers never choose the event
 * name.
 */
sealed class AnalyticsEvent(val name: String, val params: Bundle? = null) {
    // AUTHENTICATION
    class Login(method: String?) : AnalyticsEvent(name = "login", params = bundleOf("method" to method))
    object ForgetPassword : AnalyticsEvent(name = "forget_password")
    /**
     * A null method is stored as a null value under the "method" key, so the key is present in the
     * Bundle either way.
     */
    class Logout(method: String?) : AnalyticsEvent(name = "logout", params = bundleOf("method" to method))

    // UI
    //// menu
    object TapOnScheduleMenuItem : AnalyticsEvent(name = "schedule_view_open")
    /**
     * Menu taps carry no parameters; the event name alone tells which item was tapped.
     */
    object TapOnPoolMenuItem : AnalyticsEvent(name = "pool_view_open")
    object TapOnWeekMenuItem : AnalyticsEvent(name = "weekly_view_open")
    object TapOnAccountMenuItem : AnalyticsEvent(name = "account_open")
    object TapOnIntercom : AnalyticsEvent(name = "intercom")

    //// schedule screen
    class ScheduleOpenJob(jobType: String) : AnalyticsEvent(name = "schedule_view_open_job", params = bundleOf("job" to jobType))
    object ScheduleFirstScroll : AnalyticsEvent(name = "schedule_view_scroll")
    object ScheduleOpenSearch : AnalyticsEvent(name = "schedule_view_open_search")
    /**
     * Unlike Login, a null query is replaced by the empty string, so the "search" value is always
     * a String.
     */
    class SearchOpenJob(searchQuery: String?) : AnalyticsEvent(name = "search_result_open_job", params = bundleOf("search" to (searchQuery ?: "")))

    //// week screen
    class WeeklyOpenJob(jobType: String) : AnalyticsEvent(name = "weekly_view_open_job", params = bundleOf("job" to jobType))
    object WeeklyFirstScroll : AnalyticsEvent(name = "weekly_view_scroll")
    object WeeklyOpenSearch : AnalyticsEvent(name = "weekly_view_open_search")
    class WeeklyFilterStation(filter: String) : AnalyticsEvent(name = "weekly_view_filter_station", params = bundleOf("filter" to filter))
    /**
     * The day is stored as an Int, for example WeeklySelectDay(3) puts 3 under "day".
     */
    class WeeklySelectDay(dayInTheFuture: Int) : AnalyticsEvent(name = "weekly_view_day", params = bundleOf("day" to dayInTheFuture))

    //// pool screen
    class PoolOpenJob(jobType: String) : AnalyticsEvent(name = "pool_view_open_job", params = bundleOf("job" to jobType))
    object PoolFirstScroll : AnalyticsEvent(name = "pool_view_scroll")
    object PoolOpenFilter : AnalyticsEvent(name = "pool_view_open_filter")

    //// filter modal
    class FilterSelect(filterOnStation: Boolean, filterOnJob: Boolean) : AnalyticsEvent(
        name = "filter_select",
        params = bundleOf("station" to filterOnStation, "accept_job" to filterOnJob)
    )
    /**
     * Sent with no parameters, unlike FilterSelect, which records both booleans, for example
     * station=true and accept_job=false.
     */
    object FilterReset : AnalyticsEvent(name = "filter_reset")

    // actions

    //// acceptation
    object DetailJobRefuse : AnalyticsEvent(name = "detail_page_refuse")
    object DetailJobAccept : AnalyticsEvent(name = "detail_page_accept")
    class DetailJobCapability(capabilityName: String) : AnalyticsEvent(name = "detail_page_capability", params = bundleOf("capability" to capabilityName))
    /**
     * The raw error message becomes the key_error value, so every distinct message yields a
     * distinct value.
     */
    class DetailJobCapabilityError(errorMessage: String) : AnalyticsEvent(name = "detail_page_capability_error", params = bundleOf("key_error" to errorMessage))
    object DetailJobAddressOpen : AnalyticsEvent(name = "detail_page_address_open")
    object DetailJobSendReport : AnalyticsEvent(name = "detail_page_send_report")
    object DetailJobCancelJob : AnalyticsEvent(name = "detail_page_cancel_job")

    //// key repository
    object KeyOpenCar : AnalyticsEvent(name = "key_open_car")
    object KeyCloseCar : AnalyticsEvent(name = "key_close_car")

    //// meet
    object MeetConfirm : AnalyticsEvent(name = "meet_confirm")
    object MeetCancel : AnalyticsEvent(name = "meet_cancel")

    //// enter car
    object DnCSpecifyLocation : AnalyticsEvent(name = "dnc_localisation_specify")

    //// damage report
    object TorreTixOpenFace : AnalyticsEvent(name = "damage_report_open_face")
    /**
     * Every TorreTix event logs under a name starting with damage_report_, so the class names and
     * the event names differ.
     */
    object TorreTixBrokenPhoto : AnalyticsEvent(name = "damage_report_broken_photo")
    object TorreTixCancel : AnalyticsEvent(name = "damage_report_cancel")
    object TorreTixConfirm : AnalyticsEvent(name = "damage_report_confirm")
    object TorreTixFaceAddDamage : AnalyticsEvent(name = "damage_report_face_add_damage")
    object TorreTixFaceValidation : AnalyticsEvent(name = "damage_report_face_validation")
    object TorreTixSendReport : AnalyticsEvent(name = "damage_report_send_report")


}
