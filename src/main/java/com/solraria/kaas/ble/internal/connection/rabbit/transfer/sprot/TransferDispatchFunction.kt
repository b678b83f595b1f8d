package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot

import io.reactivex.functions.Function

/**
 * Function shared by several callbacks; [kind] selects which one runs with the captured values.
 * Only the SPROT arm (kind 0) is in the build: the arms 1..9 of the other owners (security session,
 * library callables, ACCM/OTA car connectors) are left out until their owners' classes are in the
 * build; the first commit holds them.
 */
class TransferDispatchFunction private constructor(
    @JvmField val kind: Int,
    @JvmField val owner: Any,
    @JvmField val first: Any,
    @JvmField val second: Any
) : Function<Any, Any> {

    constructor(
        transferService: SegProtocolImpl,
        segResponse: SegResponse,
        chunk: String
    ) : this(0, transferService, segResponse, chunk)

    override fun apply(value: Any): Any {
        // Every branch casts the incoming value to the type its callback expects. A mismatch
        // throws ClassCastException, which RxJava delivers to the stream as an error.
        return when (kind) {
            // Passes the three captured values plus the incoming value to a static helper and
            // returns its result unchanged.
            0 -> SegProtocolImpl.acknowledgePayload(
                owner as SegProtocolImpl,
                first as SegResponse,
                second as String,
                value as ByteArray
            )
            else -> throw IllegalStateException("Unknown kind $kind")
        }
    }
}
