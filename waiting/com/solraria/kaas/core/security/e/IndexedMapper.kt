package com.solraria.kaas.core.security.e

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse
import com.solraria.kaas.core.EcuMessagePrivate
import com.solraria.kaas.core.repository.RtcSyncPrivate
import com.solraria.kaas.core.security.TlsWriteDataRequest
import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.external.CommandResult
import com.solraria.kaas.library.external.SessionRequest
import com.solraria.kaas.library.external.SessionResponse
import com.solraria.kaas.library.external.VirtualKey
import com.solraria.kaas.library.internal.Callable
import com.solraria.kaas.library.internal.ecu.transfer.TransferMapping
import com.solraria.kaas.library.push.FirebasePushController
import com.google.firebase.iid.FirebaseInstanceId
import com.briraren.app.core.manager.car.mock.MockCarConnector
import com.briraren.app.core.model.server.DeviceTokenResult
import com.briraren.app.core.util.VLog
import io.reactivex.functions.Function

/**
 * One RxJava Function per selector. The selector is fixed at construction, so an instance always
 * runs the same branch of apply.
 */
internal class IndexedMapper(
    private val selector: Int
) : Function<Any, Any?> {

    /**
     * param1 is cast to the type its branch expects, and any other type throws ClassCastException.
     * The List casts are unchecked, so element types are not verified here.
     */
    override fun apply(param1: Any) = when(selector) {

        0 -> TlsWriteDataRequest.build(param1 as ByteArray)

        1 -> Callable.extractFirstKey(param1 as List<Any>)
        2 -> Callable.raiseMissingKey(param1 as Throwable)
        3 -> com.solraria.kaas.library.internal.Callable.logWarningEmptyUnchecked(param1 as Throwable)
        4 -> TransferMapping.mapRtcSync(param1 as RtcSyncPrivate)
        5 -> TransferMapping.mapResponse(param1 as Response)
        6 -> TransferMapping.mapResponseResult(param1 as Response)
        7 -> TransferMapping.mapError(param1 as Throwable)
        8 -> com.solraria.kaas.library.internal.ecu.EcuMapping.sortBySerialNumberUnchecked(param1 as List<Any>)
        9 -> com.solraria.kaas.library.internal.ecu.EcuMapping.asIterable(param1 as List<Any>)
        10 -> com.solraria.kaas.library.internal.ecu.EcuMapping.buildMessageRequestUnchecked(param1 as EcuMessagePrivate)
        11 -> com.solraria.kaas.library.internal.Callable.toItemsOrThrow(param1 as DiscoverVehicleDataResponse)
        12 -> com.solraria.kaas.library.internal.Callable.toSynthesisResponseOrThrow(param1 as VehicleDataResponse)
        13 -> com.solraria.kaas.library.internal.Callable.buildVehicleDataRequestOrThrow(param1 as DiscoverVehicleDataResponse)
        // Makes the same call as selector 12.
        14 -> com.solraria.kaas.library.internal.Callable.toSynthesisResponseOrThrow(param1 as VehicleDataResponse)
        15 -> FirebasePushController.fetchPushToken(param1 as FirebaseInstanceId)
        16 -> {
            // Takes the value and returns Unit. Selectors 20, 27, 28 and the default branch do the
            // same with a Boolean.
            with(param1 as List<Any>) {
            }
        }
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
                val response = SessionResponse.with(device.token ?: "")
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
        25 -> {
            with(param1 as Long) {
                MockCarConnector.mockLocations
                // mockLocations is only read. Unit is returned explicitly, so the location value
                // is never emitted.
                Unit
            }
        }
        26 -> {
            with(param1 as Long) {
                MockCarConnector.mockLocations
                Unit
            }
        }
        27 -> {
            with(param1 as Boolean) {

            }
        }
        28 -> {
            with(param1 as Boolean) {

            }
        }
        else -> {
            // Any selector outside 0 to 28, including 29, lands here and requires a Boolean.
            with(param1 as Boolean) {

            }
        }
    }

    /**
     * These are shared instances. Each number must match its branch in apply, so renumbering a
     * branch means renumbering here too.
     */
    companion object Factory {

        val buildWriteRequest = IndexedMapper(0)

        val mapCallableList = IndexedMapper(1)
        val mapCallableError = IndexedMapper(2)
        val mapLibraryError = IndexedMapper(3)
        val mapRtcSync = IndexedMapper(4)
        val mapResponse = IndexedMapper(5)
        val mapResponseResult = IndexedMapper(6)
        val mapStateError = IndexedMapper(7)
        val mapStateList = IndexedMapper(8)
        val mapStateListItems = IndexedMapper(9)
        val mapEcuMessage = IndexedMapper(10)
        val mapDiscoverVehicleData = IndexedMapper(11)
        val mapVehicleData = IndexedMapper(12)
        val mapDiscoverVehicleDataList = IndexedMapper(13)
        val mapVehicleDataList = IndexedMapper(14)
        val mapFirebaseInstanceId = IndexedMapper(15)
        val consumeList = IndexedMapper(16)
        val printCommandResult = IndexedMapper(17)
        val requestSessionToken = IndexedMapper(18)
        val downloadVirtualKeys = IndexedMapper(19)
        val consumeBoolean = IndexedMapper(20)
        val mapVirtualKeyConnected = IndexedMapper(21)
        val openSessionFromToken = IndexedMapper(22)
        val printCommandResultAlt = IndexedMapper(23)
        val printCommandResultAltTwo = IndexedMapper(24)
        val consumeLongFirst = IndexedMapper(25)
        val consumeLongSecond = IndexedMapper(26)
        val consumeBooleanFirst = IndexedMapper(27)
        val consumeBooleanSecond = IndexedMapper(28)
        val consumeBooleanDefault = IndexedMapper(29)
    }
}
