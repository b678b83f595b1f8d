package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.internal.connection.mouse.MouseBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rck.RckBleConnection;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;

/**
 * Per-connection subgraph of a device: the typed connection objects over one live RxBleConnection.
 */
@ConnectionScope
public interface ConnectionComponent {

    MouseBleConnection mouseBleConnection();

    RabbitBleConnection rabbitBleConnection();

    RckBleConnection rckBleConnection();

    RckTwoBleConnection rckTwoBleConnection();

    /**
     * Builds a connection component from the module holding the connection and the box type.
     */
    interface Builder {
        Builder connectionModule(ConnectionModule connectionModule);

        ConnectionComponent build();
    }
}
