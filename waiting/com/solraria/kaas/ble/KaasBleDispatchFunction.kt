package com.solraria.kaas.ble

import com.solraria.kaas.ble.internal.KaasDeviceImpl
import com.solraria.kaas.ble.internal.KaasDeviceProvider
import com.solraria.kaas.ble.internal.authentication.AuthenticationController
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.NotificationTransferOperation
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.ReadTransferOperation
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataServiceImpl
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataSubscriptionResponse
import com.solraria.kaas.core.repository.RtcSyncRepository
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository
import com.solraria.kaas.core.repository.data.source.BluetoothNameLookup
import com.solraria.kaas.core.repository.data.source.EcuMessageVersion
import com.solraria.kaas.core.repository.data.source.RepositoryInvoker
import com.solraria.kaas.core.repository.entity.c.EcuMessagePrivate
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper
import com.solraria.kaas.core.repository.net.RestApi
import com.solraria.kaas.core.repository.net.c.EcuCommandPrivate
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse
import com.solraria.kaas.core.security.DesfireCommunication
import com.solraria.kaas.core.security.DesfireWriteDataRequest
import com.solraria.kaas.core.security.TlsCommunication
import com.solraria.kaas.core.security.TlsWriteDataRequest
import com.solraria.kaas.core.security.device.SharedDeviceSession
import com.solraria.kaas.core.security.session.desfire.DesfireSessionCallbacks
import com.solraria.kaas.core.security.session.tls.TlsSessionCallbacks
import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.external.SelectVirtualKeyRequest
import com.solraria.kaas.library.internal.a.Callable
import com.solraria.kaas.library.internal.task.state.CallableStateHandler
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.mock.MockCarConnector
import com.briraren.app.core.model.KeyProvider
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.Observable
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Function that runs one of several mappings on its input, chosen by [selector]
 * and applied together with the captured [target].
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
            0 -> KaasBleClientImpl.createDevice(target as KaasDeviceProvider, input as ScanResult)
            1 -> KaasDeviceImpl.mapConnectionValue(target as RxBleConnection, input as Int)
            2 -> KaasDeviceImpl.configureConnection(target as KaasDeviceConfig, input as RxBleConnection)
            3 -> KaasDeviceImpl.handleAuthenticationState(
                target as KaasBleConnection,
                input as AuthenticationController.AuthenticationState
            )
            4 -> NotificationTransferOperation.handleNotificationSetup(
                target as NotificationTransferOperation,
                input as Boolean
            )
            5 -> ReadTransferOperation.handleSegResponse(target as ReadTransferOperation, input as SegResponse)
            6 -> VehicleDataServiceImpl.handleSubscriptionResponse(
                target as VehicleDataServiceImpl,
                input as VehicleDataSubscriptionResponse
            )
            // Casting to List<Nothing> checks only that these are lists; element types are never
            // verified here.
            7 -> EcuMessageDataRepository.mapEcuMessages(target as List<Nothing>, input as BluetoothNameLookup)
            8 -> (target as EcuMessagePrivate).fromList(input as List<Nothing>)
            9 -> VirtualKeyDataRepository.updateVirtualKey(
                target as UpdateVirtualKeyJsonRequest,
                input as EcuMessageVersion
            )
            10 -> VirtualKeyDataRepository.revokeVirtualKey(
                target as RevokeVirtualKeyJsonRequest,
                input as EcuMessageVersion
            )
            11 -> VirtualKeyDataRepository.createVirtualKey(
                target as CreateVirtualKeyJsonRequest,
                input as EcuMessageVersion
            )
            12 -> (target as RestApi).sendEcuCommands(input as EcuCommandJsonRequest)
            13 -> (target as EcuCommandPrivateDataMapper).transform(input as List<Nothing>)
            14 -> RepositoryInvoker.mapRevokeResponse(target as RevokeVirtualKeyJsonResponse, input as List<Nothing>)
            15 -> (target as EcuCommandPrivate).handleRtcSyncResponse(input as GetRtcSyncJsonResponse)
            16 -> TlsSessionCallbacks.handleTlsData(target as SharedDeviceSession, input as ByteArray)
            17 -> DesfireSessionCallbacks.handleDesfireData(target as DesfireSessionCallbacks, input as ByteArray)
            18 -> DesfireSessionCallbacks.writeDesfireData(
                target as DesfireCommunication,
                input as DesfireWriteDataRequest
            )
            19 -> (target as TlsCommunication).writeData(input as TlsWriteDataRequest)
            20 -> Callable.handleResults(target as Callable, input as List<Nothing>)
            21 -> (target as RtcSyncRepository).getRtcSync(input as RtcSyncJsonRequest)
            22 -> CallableStateHandler.handleError(
                target as com.solraria.kaas.library.internal.a.Callable,
                input as Throwable
            )
            23 -> (target as VehicleDataService).requestVehicleData(input as GetVehicleDataRequest)
            // The connector is built for the given key provider, and the value returned by
            // connect() becomes the mapped result.
            24 -> {
                val carConnectorFactory = target as CarConnectorFactory
                val keyProvider = input as KeyProvider
                carConnectorFactory.createConnector(keyProvider, "").connect()
            }
            // If selectVirtualKey's reactive result is not a SingleSource, this cast throws
            // ClassCastException.
            25 -> {
                val request = target as SelectVirtualKeyRequest
                KAAS.shared.selectVirtualKey(request).reactivex() as SingleSource<*>
            }
            else -> {
                val connector = target as MockCarConnector
                // The connection state is set to Ready for the current car before anything is
                // emitted, so subscribers see Ready before the Unit arrives.
                connector.stateStore.connectionState.value = ConnectionState.Ready(connector.currentCar())
                // This always emits exactly one Unit and then completes.
                Observable.just(Unit)
            }
        }
    }

    /**
     * Each constructor pairs a target type with one selector number. These numbers must match the
     * branches of the when in apply. A new mapping needs both a new branch and a constructor that
     * passes its number.
     */
    constructor(connection: KaasBleConnection) : this(3, connection)

    constructor(config: KaasDeviceConfig) : this(2, config)

    constructor(provider: KaasDeviceProvider) : this(0, provider)

    constructor(service: VehicleDataService) : this(23, service)

    constructor(operation: NotificationTransferOperation) : this(4, operation)

    constructor(operation: ReadTransferOperation) : this(5, operation)

    constructor(service: VehicleDataServiceImpl) : this(6, service)

    constructor(repository: RtcSyncRepository) : this(21, repository)

    constructor(message: EcuMessagePrivate) : this(8, message)

    constructor(mapper: EcuCommandPrivateDataMapper) : this(13, mapper)

    constructor(restApi: RestApi) : this(12, restApi)

    constructor(command: EcuCommandPrivate) : this(15, command)

    constructor(request: CreateVirtualKeyJsonRequest) : this(11, request)

    constructor(request: RevokeVirtualKeyJsonRequest) : this(10, request)

    constructor(request: UpdateVirtualKeyJsonRequest) : this(9, request)

    constructor(response: RevokeVirtualKeyJsonResponse) : this(14, response)

    constructor(communication: DesfireCommunication) : this(18, communication)

    constructor(communication: TlsCommunication) : this(19, communication)

    constructor(callbacks: DesfireSessionCallbacks) : this(17, callbacks)

    constructor(session: SharedDeviceSession) : this(16, session)

    constructor(request: SelectVirtualKeyRequest) : this(25, request)

    constructor(callable: Callable) : this(20, callable)

    constructor(callable: com.solraria.kaas.library.internal.a.Callable) : this(22, callable)

    constructor(carConnectorFactory: CarConnectorFactory) : this(24, carConnectorFactory)

    /**
     * Selector 26 has no branch of its own and is handled by the else branch of apply.
     */
    constructor(connector: MockCarConnector) : this(26, connector)

    constructor(connection: RxBleConnection) : this(1, connection)

    /**
     * Any List is accepted here and later used as selector 7 input to mapEcuMessages.
     */
    constructor(messages: List<*>) : this(7, messages)
}
