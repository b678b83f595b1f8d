/*
 * Models an action offered on a job and picks the text shown for it. A stateful capability also
 * carries its state, progression and whether it is the first of several occurrences.
 */
package com.briraren.app.core.model

import android.content.Context

import com.virtuo.preparators.R

/**
 * Stateful capabilities have a state and count occurrences
 * Stateless capabilities don't have state and don't count occurrences
 */
sealed class Capability(open val capabilityType: CapabilityType) {
    /**
     * Only a damage report with several occurrences gets a start or end label, chosen by
     * isFirstOccurrence. Every other case, including every stateless capability because its flags
     * keep their defaults, falls back to the type's localized label.
     */
    fun getLabel(context: Context): String = if (capabilityType == CapabilityType.DAMAGE_REPORT && hasMultipleOccurrences) {
        if (isFirstOccurrence) context.getString(R.string.capability_damage_report_start)
        else context.getString(R.string.capability_damage_report_end)
    } else capabilityType.getLocalizedLabel(context)

    open val hasMultipleOccurrences: Boolean = false
    open val isFirstOccurrence: Boolean = true

    data class StatelessCapability(override val capabilityType: CapabilityType) : Capability(capabilityType)
    data class StatefulCapability(
            override val capabilityType: CapabilityType,
            val capabilityState: CapabilityState,
            val progression: Int = 0,
            override val hasMultipleOccurrences: Boolean,
            override val isFirstOccurrence: Boolean) : Capability(capabilityType)

    enum class CapabilityState { NOT_YET_AVAILABLE, AVAILABLE, IN_PROGRESS, DONE }
}
