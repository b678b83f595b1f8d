/*
 * Lists the vehicle data items a box offers over its BLE connection, for an open session. It takes
 * the selected virtual key and gets the device's connection from the BLE client. It then passes
 * that connection to the controller matching the key's shared-device module type, checking the
 * injected controllers in order, rabbit first, then mouse. A key whose module type finds no
 * matching controller ends with an IllegalArgumentException error.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.vehicledata.UnsupportedVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class DiscoverVehicleDataUseCase extends UseCase<List<Item>, Object> {
    private final SelectedVirtualKeyProvider vehicleSource;
    private final VehicleDataOperations mouseVehicleDataController;
    private final VehicleDataOperations rabbitVehicleDataController;
    private final KaasBleClient bleClient;
    private final AppPreferences sessionState;

    @Inject
    public DiscoverVehicleDataUseCase(ThreadExecutor baseDependencies, AppPreferences sessionState, KaasBleClient bleClient,
                SelectedVirtualKeyProvider vehicleSource,
                @Named("RabbitVehicleDataController") VehicleDataOperations rabbitVehicleDataController,
                @Named("MouseVehicleDataController") VehicleDataOperations mouseVehicleDataController) {
        super(baseDependencies);
        this.sessionState = sessionState;
        this.bleClient = bleClient;
        this.vehicleSource = vehicleSource;
        this.rabbitVehicleDataController = rabbitVehicleDataController;
        this.mouseVehicleDataController = mouseVehicleDataController;
    }

    @Override
    public final String getName() {
        return "DiscoverVehicleData";
    }

    @Override
    public final Single<List<Item>> buildSingle(Object params) {
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            // A SingleError built on a constant callable delivers the same error that Single.error
            // would.
            return new SingleError<>(Functions.justCallable(exception));
        }
        List<VehicleDataOperations> controllers = Arrays.asList(rabbitVehicleDataController, mouseVehicleDataController);
        return vehicleSource.getSelectedVirtualKey()
            .flatMap(key -> selectImplementationSafe(bleClient, controllers, key));
    }

    /**
     * A controller is chosen by runtime type together with module type. A RABBIT key takes the
     * controller that is a RabbitVehicleDataOperations. A MOUSE key takes the one that is an
     * UnsupportedVehicleDataOperations. For a MOUSE key and the list (rabbit, mouse), the first
     * element fails both checks and the second is used. If both bindings were Rabbit instances, a
     * MOUSE key would match neither and would get the IllegalArgumentException.
     */
    private static SingleSource selectImplementation(KaasBleClient bleClient, List<VehicleDataOperations> controllers, VirtualKeyPrivate virtualKey) throws Exception {
        // The device is expected to be known to the client. Its connection is taken before any
        // controller is chosen. No connected-state check is made here, unlike in
        // ReadRawVehicleDataUseCase.
        KaasBleConnection kaasBleConnection = bleClient.getKaasDevice(virtualKey.getBluetoothName()).getKaasBleConnection();
        for (VehicleDataOperations controller : controllers) {
            if (controller instanceof RabbitVehicleDataOperations && virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                return controller.discoverItems(kaasBleConnection);
            }

            if (controller instanceof UnsupportedVehicleDataOperations && virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                return controller.discoverItems(kaasBleConnection);
            }
        }
        IllegalArgumentException exception = new IllegalArgumentException("Implementation not available");
        return new SingleError<>(Functions.justCallable(exception));
    }

    // Entry point for the stream callback; checked exceptions are rethrown unchanged
    public static SingleSource selectImplementationSafe(KaasBleClient bleClient, List controllers, VirtualKeyPrivate virtualKey) {
        try {
            return selectImplementation(bleClient, controllers, virtualKey);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
