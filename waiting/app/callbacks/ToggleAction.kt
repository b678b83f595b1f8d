/*
 * Stores one object and one Boolean and keeps no tag, so each interface method casts the object to
 * the type its constructor took and forwards the flag. A method called on an instance built for
 * another type throws ClassCastException at that cast. The torch resolver queues an
 * EnableTorchRunnable on control.d, the Observable subscribe asks the connector's BLE handle to
 * unlock doors, and the Single subscribe and menu listener pass both values to outside functions.
 */
package app.callbacks

import android.app.Activity
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.internal.TorchControl
import androidx.concurrent.futures.CallbackToFutureAdapter

import com.solraria.kaas.core.security.store.SecurityStore
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.manager.car.ota.UnlockDoorCallback
import com.callebex.sdk.service.Ble

import io.intercom.android.sdk.helpcenter.component.b
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Implements several callback interfaces over one stored object and one flag.
 */
class ToggleAction : CallbackToFutureAdapter.Resolver<Any>, ObservableOnSubscribe<Any>, SingleOnSubscribe<Any>,
    Toolbar.OnMenuItemClickListener {
    val primary: Any
    val secondary: Boolean

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any>): Any {
        val control = this.primary as TorchControl
        val enabled = this.secondary

        // The completer is handed to EnableTorchRunnable rather than completed here; the returned
        // string only labels the future.
        control.d.execute(EnableTorchRunnable(control, completer, enabled))
        return "enableTorch: $enabled"
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val connector = this.primary as OtaCarConnector
        val unlock = this.secondary

        // If ble is null, the safe call skips unlockDoors and this method sends nothing to the
        // emitter.
        val blueTooth: Ble? = connector.otaSdk.ble
        blueTooth?.unlockDoors(true, unlock, UnlockDoorCallback(emitter, connector))
    }

    constructor(primary: Activity, secondary: Boolean) {
        this.primary = primary
        this.secondary = secondary
    }

    constructor(primary: TorchControl, secondary: Boolean) {
        this.primary = primary
        this.secondary = secondary
    }

    constructor(primary: SecurityStore, secondary: Boolean) {
        this.primary = primary
        this.secondary = secondary
    }

    constructor(primary: OtaCarConnector, secondary: Boolean) {
        this.primary = primary
        this.secondary = secondary
    }

    override fun subscribe(emitter: SingleEmitter<Any>) {
        SecurityStore.onSingleSubscribe(this.primary as SecurityStore, this.secondary, emitter)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return b(this.primary as Activity, this.secondary, item)
    }

}
