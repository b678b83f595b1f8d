package rx.functions

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse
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
      else -> throw IllegalStateException("Unknown selector $selector")
    }
  }

  /**
   * Only the SPROT arm (selector 1) is in the build: the arms of the other owners (auth service,
   * repositories, KAAS, library callables, car connectors) are left out until their owners'
   * classes are in the build; the first commit holds them.
   */
  constructor(target : SegResponse, argument : ByteArray) : this(1, target, argument)
}
