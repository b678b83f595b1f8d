/*
 * Declares the type accessor of a connection and its state enum. Only CONNECTED reports
 * isConnected, and toString wraps the description, printing for example
 * "BleConnectionState{CONNECTING}".
 */
package com.solraria.kaas.ble;

public interface KaasBleConnection {

    enum BleConnectionState {
        CONNECTING("CONNECTING"),
        CONNECTED("CONNECTED"),
        DISCONNECTED("DISCONNECTED"),
        DISCONNECTING("DISCONNECTING");

        private final String description;

        BleConnectionState(String description) {
            this.description = description;
        }

        public boolean isConnected() {
            return this.equals(CONNECTED);
        }

        @Override
        public String toString() {
            return "BleConnectionState{" + description + '}';
        }
    }

    KaasDevice.Type getType();
}
