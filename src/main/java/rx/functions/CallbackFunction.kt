package rx.functions

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse
import com.solraria.kaas.library.external.OpenSessionResult
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import com.briraren.app.core.model.KeyProvider
import io.reactivex.functions.Function

/**
 * One Function that dispatches on selector. Each secondary constructor fixes the selector from its
 * target and argument types, so the casts in apply match what was stored. The private primary
 * constructor stops callers from pairing a selector with the wrong types.
 */
class CallbackFunction private constructor(val selector : Int, val target : Any, val argument : Any?) : Function<Any?, Any?> {
  override fun apply(value: Any): Any? {
    return when (selector) {
      // value arrives from the stream at call time. A value of a type other than the one the case
      // expects throws ClassCastException on the cast.
      1 -> SegProtocolImpl.createSegFile(target as SegResponse, argument as ByteArray, value as ByteArray)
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
          // plus builds a new collection, and setRegisteredProviders receives it in place of the old one.
          deviceManager.setRegisteredProviders(deviceManager.registeredProviders + provider)
        }
        Unit
      }
      else -> throw IllegalStateException("Unknown selector $selector")
    }
  }

  /**
   * Only the SPROT arm (selector 1) and the ACCM car connector's arms (13, 14) are in the build: the
   * arms of the other owners (auth service, repositories, KAAS, library callables, mock and OTA car
   * connectors) are left out until their owners' classes are in the build.
   */
  constructor(target : SegResponse, argument : ByteArray) : this(1, target, argument)

  constructor(target : AccmCarConnector, argument : KeyProvider) : this(14, target, argument)

  constructor(target : AccmCarConnector, argument : String) : this(13, target, argument)
}
