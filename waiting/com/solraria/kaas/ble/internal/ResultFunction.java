/*
 * Function that carries two captured values alongside each incoming item, so a callback can
 * combine all three. Kind 0 pairs a ConnectionComponent.Builder and an RxBleConnection with an
 * incoming KaasDevice.Type and calls createComponentForType. Kind 1 pairs an
 * AuthenticationController and a relay with an incoming KaasBleConnection and calls
 * toAuthenticationPublisher.
 */
package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.ConnectionComponent;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.functions.Function;

/**
 * Function with two captured values, forwarding to the callback selected by {@code kind}.
 */
public final class ResultFunction implements Function {

    /**
     * Set only by the constructor overload, which also fixes the types of first and second that
     * apply casts back to.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ResultFunction(ConnectionComponent.Builder builder, RxBleConnection clientConnection) {
        this.kind = 0;
        this.first = builder;
        this.second = clientConnection;
    }

    public ResultFunction(AuthenticationController authenticationController, BehaviorRelay sessionSubject) {
        this.kind = 1;
        this.first = authenticationController;
        this.second = sessionSubject;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                // The incoming item is the third argument; the two captured values come first in
                // the order the constructor received them.
                return KaasDeviceImpl$1.createComponentForType((ConnectionComponent.Builder) this.first, (RxBleConnection) this.second, (KaasDevice.Type) obj);
            default:
                // The relay is passed on raw, without its element type, and any kind other than 0
                // takes this branch.
                return KaasDeviceImpl.toAuthenticationPublisher((AuthenticationController) this.first, (BehaviorRelay) this.second, (KaasBleConnection) obj);
        }
    }
}
