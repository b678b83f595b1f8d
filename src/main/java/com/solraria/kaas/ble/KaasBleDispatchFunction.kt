package com.solraria.kaas.ble

import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.external.SelectVirtualKeyRequest
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Function that runs one of several mappings on its input, chosen by [selector]
 * and applied together with the captured [target].
 * In the build: the ACCM car connector's arm (25). The arms of the other owners (BLE client and
 * device, transfer operations, repositories, security sessions, library callables, device
 * registration, mock connector) are left out until their owners need them.
 */
class KaasBleDispatchFunction private constructor(val selector: Int, val target: Any) : Function<Any, Any> {

    /**
     * Casts are not checked ahead of time, so a target or input of the wrong type throws
     * ClassCastException only when apply runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any): Any {
        // The selector is fixed by the chosen constructor and never changes, so each instance
        // always runs the same branch.
        return when (selector) {
            // If selectVirtualKey's reactive result is not a SingleSource, this cast throws
            // ClassCastException.
            25 -> {
                val request = target as SelectVirtualKeyRequest
                KAAS.shared.selectVirtualKey(request).reactivex() as SingleSource<*>
            }
            else -> throw IllegalStateException("Unknown selector $selector")
        }
    }

    /**
     * Each constructor pairs a target type with one selector number. These numbers must match the
     * branches of the when in apply. A new mapping needs both a new branch and a constructor that
     * passes its number.
     */
    constructor(request: SelectVirtualKeyRequest) : this(25, request)
}
