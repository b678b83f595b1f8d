/*
 * Wraps OTA key SDK operations as Rx sources. On subscription, variant 0 switches to the key and
 * any other variant enables it, each passing the emitter to its callback.
 */
package app.ota

import app.callbacks.SwitchingCallback
import com.briraren.app.core.manager.car.ota.DownloadKeyCallback
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.callebex.sdk.service.`object`.request.OtaKeyRequest
import com.callebex.sdk.service.`object`.response.OtaKey
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class KeyActivationSubscriber(
    private val keyId: String,
    private val connector: OtaCarConnector,
    private val variant: Int,
) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (variant) {
            0 -> {
                // toLong throws for a non-numeric id, even before the SDK null check. When the SDK
                // is null, nothing is called and nothing is emitted.
                val toSwitch = OtaKey().also { it.otaId = keyId.toLong() }
                connector.connectionHandler.sdk?.let {
                    it.switchToKey(toSwitch, SwitchingCallback(emitter))
                }
            }
            else -> {
                val request = OtaKeyRequest.EnableKeyBuilder(keyId.toLong()).create()
                connector.connectionHandler.sdk?.let {
                    it.enableKey(request, DownloadKeyCallback(connector, emitter))
                }
            }
        }
    }
}
