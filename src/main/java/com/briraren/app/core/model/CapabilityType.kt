/*
 * Lists the kinds of action a job can offer, each with a fixed English label and a localized label
 * from app resources. It also groups them into the lists used for preparations, convoys and garage
 * convoys.
 */
package com.briraren.app.core.model

import android.content.Context

import com.virtuo.preparators.R

enum class CapabilityType {
    USE_KEY, ALLOW_START, LOCATION, DAMAGE_REPORT, KEY_TO_BADGE, CHECKLIST, DECLARE_LOST_ITEM, REPORT_AN_ISSUE, ADD_A_NOTE;

    /**
     * The text is fixed and independent of the device locale, unlike getLocalizedLabel.
     */
    val label
        get() = when (this) {
            CapabilityType.USE_KEY -> "download key"
            CapabilityType.ALLOW_START -> ""
            CapabilityType.LOCATION -> "car localisation"
            CapabilityType.DAMAGE_REPORT -> "damage report"
            CapabilityType.KEY_TO_BADGE -> "transfer to badge"
            CapabilityType.CHECKLIST -> "checklist"
            CapabilityType.DECLARE_LOST_ITEM -> "lost item"
            CapabilityType.REPORT_AN_ISSUE -> "report a problem"
            CapabilityType.ADD_A_NOTE -> "add a note"
        }

    fun getLocalizedLabel(context: Context): String {
        return when (this) {
            CapabilityType.USE_KEY -> context.getString(R.string.capability_access_key)
            CapabilityType.ALLOW_START -> context.getString(R.string.capability_allow_start)
            CapabilityType.LOCATION -> context.getString(R.string.capability_car_localisation)
            CapabilityType.DAMAGE_REPORT -> context.getString(R.string.capability_damage_report)
            CapabilityType.KEY_TO_BADGE -> context.getString(R.string.capability_key_to_badge)
            CapabilityType.CHECKLIST -> context.getString(R.string.capability_checklist)
            CapabilityType.DECLARE_LOST_ITEM -> context.getString(R.string.capability_declare_lost_item)
            // REPORT_AN_ISSUE reuses a job string rather than a capability string.
            CapabilityType.REPORT_AN_ISSUE -> context.getString(R.string.job_report_problem)
            CapabilityType.ADD_A_NOTE -> context.getString(R.string.capability_add_a_note)
        }
    }

    /**
     * The three types it accepts are the last three entries of preparationCapabilities, and none
     * of them appears in either convoy list.
     */
    fun isNoteOrIssue(): Boolean = this == ADD_A_NOTE || this == REPORT_AN_ISSUE || this == DECLARE_LOST_ITEM

    companion object {
        /**
         * This is the shared base of both convoy lists; because it is private, callers see it only
         * through those lists.
         */
        private val mandatoryConvoyCapabilities =
            listOf(USE_KEY, DAMAGE_REPORT, ALLOW_START, DAMAGE_REPORT)
        val preparationCapabilities = listOf(USE_KEY, ALLOW_START, DAMAGE_REPORT, CHECKLIST, LOCATION, ADD_A_NOTE, DECLARE_LOST_ITEM, REPORT_AN_ISSUE)
        /**
         * List concatenation keeps order, so LOCATION comes after the base entries;
         * garageConvoyCapabilities differs only by ending with KEY_TO_BADGE instead.
         */
        val convoyCapabilities = mandatoryConvoyCapabilities + LOCATION
        val garageConvoyCapabilities = mandatoryConvoyCapabilities + KEY_TO_BADGE
    }
}
