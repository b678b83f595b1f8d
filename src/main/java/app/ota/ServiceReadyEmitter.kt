/*
 * Turns the service-ready callback into Rx by emitting one true and then completing the given
 * emitter.
 */
package app.ota

import com.callebex.sdk.service.CalleBexService
import com.callebex.sdk.service.core.callback.ServiceStateCallback
import io.reactivex.ObservableEmitter

class ServiceReadyEmitter(
    private val emitter: ObservableEmitter<Any>,
) : ServiceStateCallback {
    override fun onServiceReady(service: CalleBexService) {
        emitter.onNext(true)
        emitter.onComplete()
    }
}
