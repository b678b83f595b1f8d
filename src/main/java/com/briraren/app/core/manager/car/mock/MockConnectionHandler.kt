/*
 * Holds the single state flow that the mock connector writes and its observers read, starting
 * NotConnected.
 */
package com.briraren.app.core.manager.car.mock

import com.briraren.app.core.manager.car.ConnectionState
import kotlinx.coroutines.flow.MutableStateFlow

class MockConnectionHandler {
    val state: MutableStateFlow<ConnectionState> = MutableStateFlow(ConnectionState.NotConnected)
}
