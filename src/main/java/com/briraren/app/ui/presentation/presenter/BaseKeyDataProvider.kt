/*
 * Abstract data provider that holds at most one CarConnector for the current job and runs car-key
 * commands (engine enable, connect, disconnect, lock, unlock, key download) on the presenter's
 * coroutine scope. Each command launches a coroutine, waits for the connector's operation through
 * observeAsBoolean(true), refreshes the cached vehicleData when the connector returns some, then
 * calls the subclass hook onConnectionChanged; exceptions are passed to connector.onError.
 * connectToJob and downloadKeyForJob install connectors through setConnector, which restarts the
 * single collector forwarding connection-state changes to the presenter. Commands issued while no
 * connector is set return without doing anything.
 */
package com.briraren.app.ui.presentation.presenter

import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.manager.car.CarConnectionNotificationCreator
import com.briraren.app.core.manager.car.CarConnector
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.manager.car.CarConnectorUtils
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.VehicleData
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import com.briraren.app.core.util.observeAsBoolean
import com.briraren.presentation.definition.JetpackPresenter
import com.briraren.presentation.provider.BaseDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.qualifier.named

abstract class BaseKeyDataProvider<P> : BaseDataProvider<P>(), IKeyDataProvider where P : JetpackPresenter, P : IKeyPresenter {

    private val preferenceLazy = inject<VPreference>()
    /**
     * Both the feature manager and the connector factory are resolved on first access from the
     * same scope id, which getOrCreateScope creates if it does not exist yet.
     */
    private val featureManagerLazy = lazy { getKoin().getOrCreateScope("environmentScope", named("Environment")).get<FeatureManager>() }
    private val connectorFactoryLazy = lazy { getKoin().getOrCreateScope("environmentScope", named("Environment")).get<CarConnectorFactory>() }
    val connectorFactory: CarConnectorFactory by connectorFactoryLazy

    private var connector: CarConnector? = null
    private var connectionStateJob: Job? = null

    /**
     * Last vehicle data reported by the connector; a null result from getVehicleData leaves the
     * previous value, so it stays null until some command completes with data.
     */
    protected var vehicleData: VehicleData? = null;

    val featureManager: FeatureManager by featureManagerLazy

    override fun enableStart() {
            // Copying the field into a local keeps the launched coroutine on this connector even
            // if setConnector replaces the field before the coroutine finishes.
            val connector = connector ?: return
            presenter.coroutineScope.launch {
                try {
                    VLog.debug("Call enableStart()")
                    connector.enableEngine().observeAsBoolean(true)
                    connector.getVehicleData()?.let { this@BaseKeyDataProvider.vehicleData = it }
                    onConnectionChanged()
                } catch (e: Exception) {
                    connector.onError(e)
                }
            }
    }

    override fun reconnect() {
        val connector = connector ?: return
        presenter.coroutineScope.launch {
            VLog.debug("Call reconnect() - connected = ${connector.isConnectedToVehicle()}")
            try {
                // The plate is set as notification text before connecting; on failure it is
                // cleared only if the vehicle is still not connected, so a failed reconnect over a
                // live connection keeps it.
                CarConnectionNotificationCreator.notificationText = presenter.plate
                connector.connect().observeAsBoolean(true)
                connector.getVehicleData()?.let { this@BaseKeyDataProvider.vehicleData = it }
                onConnectionChanged()
            } catch (e: Exception) {
                connector.onError(e)
                if (!connector.isConnectedToVehicle()) CarConnectionNotificationCreator.notificationText = ""
            }
        }
    }

    override fun disconnect() {
        val connector = connector ?: return
        presenter.coroutineScope.launch {
            VLog.debug("Call disconnect() - connected = ${connector.isConnectedToVehicle()}")
            // When not connected nothing is sent and onConnectionChanged is not called.
            if (!connector.isConnectedToVehicle()) return@launch
            try {
                connector.disconnect().observeAsBoolean(true)
                connector.getVehicleData()?.let { this@BaseKeyDataProvider.vehicleData = it }
                onConnectionChanged()
            } catch (e: Exception) {
                connector.onError(e)
            }
        }
    }

    /**
     * With no connector the state is reported as NotConnected.
     */
    override fun getConnectionState(): ConnectionState = connector?.connectionState ?: ConnectionState.NotConnected

    override fun unlockDoor(high: Boolean) {
        val connector = connector ?: return
        presenter.coroutineScope.launch {
            try {
                VLog.debug("Call unlock($high)")
                connector.unlockDoors(high).observeAsBoolean(true)
                connector.getVehicleData()?.let { this@BaseKeyDataProvider.vehicleData = it }
                onConnectionChanged()
            } catch (e: Exception) {
                connector.onError(e)
            }
        }
    }

    override fun lockDoor() {
        val connector = connector ?: return
        presenter.coroutineScope.launch {
            try {
                VLog.debug("Call unlock()")
                connector.lockDoors().observeAsBoolean(true)
                connector.getVehicleData()?.let { this@BaseKeyDataProvider.vehicleData = it }
                onConnectionChanged()
            } catch (e: Exception) {
                connector.onError(e)
            }
        }
    }

    /**
     * Called only after a command succeeds and vehicleData has been refreshed; failures go to
     * connector.onError instead.
     */
    abstract fun onConnectionChanged()

    override fun connectToJob(job: JobInterface) {
        // A connector for the same key is kept along with its state collector; a job lacking a key
        // or key provider clears the connector, which also cancels the collector.
        if (connector != null && job.key != null && connector?.key == job.key) return
        setConnector(
            if (job.key != null && job.keyProvider != null) {
                connectorFactory.createConnector(job.keyProvider!!, job.key!!)
            } else null
        )
    }

    // Stores the connector and forwards its connection state changes to the presenter.
    private fun setConnector(connector: CarConnector?) {
        this.connector = connector
        // Cancelling first keeps a single collector, so a replaced connector's states cannot keep
        // reaching the presenter.
        connectionStateJob?.cancel()
        // The field is read when the coroutine starts, so a null connector yields a collector that
        // ends at once.
        connectionStateJob = presenter.coroutineScope.launch(Dispatchers.Main) {
            this@BaseKeyDataProvider.connector?.observeConnectionState()?.collect {
                VLog.debug("Flow: connection state change to: $it")
                presenter.updateConnectionState(it)
            }
        }
    }

    /**
     * Only Ready counts; a null connector gives false.
     */
    override fun isConnectionReady(): Boolean = connector?.connectionState is ConnectionState.Ready

    suspend fun downloadKeyForJob(key: String?, keyProvider: KeyProvider?): Boolean {
            // A key already stored in preferences returns true without creating or replacing a
            // connector; otherwise both key and provider are needed, the new connector replaces
            // the current one, and a failed download throws rather than returning false.
            return if (key != null && CarConnectorUtils.isKeyStored(preferenceLazy.value, key)) true
            else if (keyProvider != null && key != null) {
                connectorFactory.createConnector(keyProvider, key).also {
                    setConnector(it)
                    it.downloadKey().observeAsBoolean(true)
                }
                true
            } else false
        }
    
}
