package rx.functions

import app.callbacks2.CallbackDispatcher
import com.solraria.kaas.ble.KaasBleClient
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService
import com.solraria.kaas.ble.internal.connection.rabbit.auth.AuthServiceImpl
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse
import com.solraria.kaas.core.VirtualKeyPrivate
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository
import com.solraria.kaas.core.repository.data.e.EcuCommandPrivate
import com.solraria.kaas.core.repository.data.e.getEncodedCommand
import com.solraria.kaas.core.repository.data.e.getSerialNumber
import com.solraria.kaas.core.repository.entity.setSharedDeviceId
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse
import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.a.`Callable$State`
import com.solraria.kaas.library.a.openSession
import com.solraria.kaas.library.external.OpenSessionResult
import com.solraria.kaas.library.internal.a.getState
import com.google.firebase.perf.metrics.Trace
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import com.briraren.app.core.manager.car.mock.MockCarConnector
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.model.server.DeviceTokenResult
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * One Function that dispatches on selector. Each secondary constructor fixes the selector from its
 * target and argument types, so the casts in apply match what was stored. The private primary
 * constructor stops callers from pairing a selector with the wrong types.
 */
class CallbackFunction private constructor(val selector : Int, val target : Any, val argument : Any?) : Function<Any?, Any?> {
  override fun apply(value: Any?): Any? {
    return when (selector) {
      // value arrives from the stream at call time. A value of a type other than the one the case
      // expects throws ClassCastException on the cast.
      0 -> AuthServiceImpl.a(target as AuthServiceImpl, argument as ByteArray, value as ByteArray)
      1 -> SegProtocolImpl.c(target as SegResponse, argument as ByteArray, value as ByteArray)
      2 -> VirtualKeyDataRepository.d(target as VirtualKeyDataRepository, argument as String, value as Throwable)
      3 -> EcuCommandPrivate.a(target as EcuCommandPrivate, argument as String, value as List<*>)
      4 -> getEncodedCommand.h(target as getEncodedCommand, argument as setSharedDeviceId, value as Throwable)
      5 -> getEncodedCommand.i(target as getEncodedCommand, argument as List<*>, value as List<*>)
      6 -> getSerialNumber.a(target as getSerialNumber, argument as RevokeVirtualKeyJsonRequest, value as RevokeVirtualKeyJsonResponse)
      7 -> KAAS.u(target as KAAS, argument as KAAS.Config, value as String)
      8 -> `Callable$State`.j(target as `Callable$State`, argument as Boolean, value as Boolean)
      // This is fully qualified because the imported KAAS names a different class.
      9 -> com.solraria.kaas.library.a.KAAS.j(target as KaasBleClient, argument as List<*>, value as VirtualKeyPrivate)
      10 -> openSession.q(target as openSession, argument as List<*>, value as Throwable)
      11 -> getState.a(target as getState, argument as List<*>, value as Response)
      12 -> getState.c(target as getState, argument as TransferService, value as List<*>)
      13 -> {
        val target = target as com.briraren.app.core.manager.car.accm.AccmCarConnector
        val key = argument as String
        (value as com.solraria.kaas.library.external.VirtualKey).also {
          com.briraren.app.core.manager.car.CarConnectorUtils.storeKey(target.preference, key)
          target.key = key
        }
        Unit
      }
      14 -> {
        val target = target as com.briraren.app.core.manager.car.accm.AccmCarConnector
        val provider = argument as KeyProvider
        (value as OpenSessionResult).also {
          // Existing connections are dropped before the new provider is added.
          target.connectionHandler.removeAllConnections()
          val deviceManager = target.deviceManager
          // plus builds a new collection, and updateProviders receives it in place of the old one.
          deviceManager.updateProviders(deviceManager.providers + provider)
        }
        Unit
      }
      15 -> {
        val target = target as com.briraren.app.core.manager.car.mock.MockCarConnector
        val provider = argument as KeyProvider
        (value as DeviceTokenResult).also {
          val deviceManager = target.deviceManager
          deviceManager.updateProviders(deviceManager.providers + provider)
        }
        Unit
      }
      else -> {
        // Only selector 16 reaches this branch, because every other constructor selector has its
        // own case. The Observable is returned unsubscribed, and CallbackDispatcher runs only when
        // something subscribes.
        val target = target as com.briraren.app.core.manager.car.ota.OtaCarConnector
        val trace = argument as Trace
        (value as Unit).let {
          Observable.create(CallbackDispatcher(target, trace))
        }
      }
    }
  }

  /**
   * getEncodedCommand, getState and AccmCarConnector each have two constructors. The argument type
   * alone picks the selector, so changing an argument's declared type changes which case runs.
   */
  constructor(target : KaasBleClient, argument : List<*>) : this(9, target, argument)

  constructor(target : AuthServiceImpl, argument : ByteArray) : this(0, target, argument)

  constructor(target : SegResponse, argument : ByteArray) : this(1, target, argument)

  constructor(target : VirtualKeyDataRepository, argument : String) : this(2, target, argument)

  constructor(target : EcuCommandPrivate, argument : String) : this(3, target, argument)

  constructor(target : getEncodedCommand, argument : setSharedDeviceId) : this(4, target, argument)

  constructor(target : getEncodedCommand, argument : List<*>) : this(5, target, argument)

  constructor(target : getSerialNumber, argument : RevokeVirtualKeyJsonRequest) : this(6, target, argument)

  constructor(target : KAAS, argument : KAAS.Config) : this(7, target, argument)

  constructor(target : `Callable$State`, argument : Boolean?) : this(8, target, argument)

  constructor(target : openSession, argument : List<*>) : this(10, target, argument)

  constructor(target : getState, argument : TransferService) : this(12, target, argument)

  constructor(target : getState, argument : List<*>) : this(11, target, argument)

  constructor(target : AccmCarConnector, argument : KeyProvider) : this(14, target, argument)

  constructor(target : AccmCarConnector, argument : String) : this(13, target, argument)

  constructor(target : MockCarConnector, argument : KeyProvider) : this(15, target, argument)

  constructor(target : OtaCarConnector, argument : Trace) : this(16, target, argument)
}
