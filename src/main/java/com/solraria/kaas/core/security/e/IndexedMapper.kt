package com.solraria.kaas.core.security.e

import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.external.CommandResult
import com.solraria.kaas.library.external.SessionRequest
import com.solraria.kaas.library.external.SessionResponse
import com.solraria.kaas.library.external.VirtualKey
import com.briraren.app.core.model.server.DeviceTokenResult
import com.briraren.app.core.util.VLog
import io.reactivex.functions.Function

/**
 * One RxJava Function per selector. The selector is fixed at construction, so an instance always
 * runs the same branch of apply.
 * In the build: the ACCM car connector's arms (17..24). The arms of the other owners (security,
 * library callables, ECU transfer, push, mock connector) are left out until their owners need
 * them.
 */
internal class IndexedMapper(
    private val selector: Int
) : Function<Any, Any?> {

    /**
     * param1 is cast to the type its branch expects, and any other type throws ClassCastException.
     * The List casts are unchecked, so element types are not verified here.
     */
    override fun apply(param1: Any) = when(selector) {

        17 -> {
            with(param1 as CommandResult) {
                // The description is printed and the branch returns Unit. Selectors 23 and 24
                // behave identically.
                print(description)
            }
        }
        18 -> {
            with(param1 as Boolean) {
                // The Boolean is ignored, and every emission requests a new session token.
                KAAS.shared.getSessionRequestToken().reactivex()
            }
        }
        19 -> {
            with(param1 as SessionRequest) {
                // The SessionRequest is used only for this log line. The keys fetched do not
                // depend on it.
                VLog.log("Download key for device $token")
                KAAS.shared.getVirtualKeys().reactivex()
            }
        }
        20 -> {
            with(param1 as Boolean) {
            }
        }
        21 -> {
            with(param1 as VirtualKey) {
                // The VirtualKey is ignored, and only the connection state is emitted.
                KAAS.shared.isConnected().reactivex()
            }
        }
        22 -> {
            with(param1 as DeviceTokenResult) {
                // A null device token is passed on as an empty string rather than null.
                val response = SessionResponse.with(device.provider_token ?: "")
                KAAS.shared.openSession(response).reactivex()
            }
        }
        23 -> {
            with(param1 as CommandResult) {
                print(description)
            }
        }
        24 -> {
            with(param1 as CommandResult) {
                print(description)
            }
        }
        else -> throw IllegalStateException("Unknown selector $selector")
    }

    /**
     * These are shared instances. Each number must match its branch in apply, so renumbering a
     * branch means renumbering here too.
     */
    companion object Factory {

        val printCommandResult = IndexedMapper(17)
        val requestSessionToken = IndexedMapper(18)
        val downloadVirtualKeys = IndexedMapper(19)
        val consumeBoolean = IndexedMapper(20)
        val mapVirtualKeyConnected = IndexedMapper(21)
        val openSessionFromToken = IndexedMapper(22)
        val printCommandResultAlt = IndexedMapper(23)
        val printCommandResultAltTwo = IndexedMapper(24)
    }
}
