/*
 * Rx mapping functions that ignore their input and start a key step. The constructor taking keyId
 * first enables the key, and the one taking connector first calls switchToKey2.
 */
package app.ota

import com.briraren.app.core.manager.car.ota.OtaCarConnector
import io.reactivex.Observable
import io.reactivex.functions.Function

class KeyChainFunction private constructor(
    private val keyId: String,
    private val connector: OtaCarConnector,
    private val variant: Int,
) : Function<Any, Any> {

    constructor(connector: OtaCarConnector, keyId: String) : this(keyId, connector, 1)

    constructor(keyId: String, connector: OtaCarConnector) : this(keyId, connector, 0)

    override fun apply(it: Any): Any = when (variant) {
        0 -> Observable.create(KeyActivationSubscriber(keyId, connector, 1))
        else -> connector.switchToKey2(keyId)
    }
}
