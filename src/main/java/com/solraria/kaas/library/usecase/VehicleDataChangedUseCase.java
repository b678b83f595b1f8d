/*
 * Streams vehicle synthesis data for the selected virtual key. buildFlowable fails at once while
 * the session flag is off. Otherwise it resolves the key, looks up its BLE device and connection
 * by Bluetooth name, and hands the connection and the caller's request to the data controller that
 * matches the key's module type. Only RABBIT and MOUSE keys can find a controller. Any other type,
 * or an injected controller of an unexpected class, ends in an IllegalArgumentException error.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.internal.vehicledata.UnsupportedVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Flowable;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.reactivestreams.Publisher;

/**
 * {@link UseCase} streaming vehicle data changes through the controller that matches the key's module type.
 */
public class VehicleDataChangedUseCase extends UseCase<SynthesisResponse, VehicleDataChangedUseCase.Params> {

    private final AppPreferences sessionState;
    private final KaasBleClient bleClient;
    private final SelectedVirtualKeyProvider dataSource;
    /**
     * Injected by name, but pickStateSource picks between these two by their runtime class, not by
     * the names.
     */
    private final VehicleDataOperations rabbitController;
    private final VehicleDataOperations mouseController;

    @Inject
    public VehicleDataChangedUseCase(
        ThreadExecutor executor,
        AppPreferences sessionState,
        KaasBleClient bleClient,
        SelectedVirtualKeyProvider dataSource,
        @Named("RabbitVehicleDataController") VehicleDataOperations rabbitController,
        @Named("MouseVehicleDataController") VehicleDataOperations mouseController) {

        super(executor);
        this.sessionState = sessionState;
        this.bleClient = bleClient;
        this.dataSource = dataSource;
        this.rabbitController = rabbitController;
        this.mouseController = mouseController;
    }

    @Override
    public final String getName() {
        return "VehicleDataChanged";
    }

    @Override
    public final Flowable<SynthesisResponse> buildFlowable(Params o) {
        Params params = o;
        // Read when the Flowable is built; a closed session returns this error without subscribing
        // to the key source.
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Raw type, so the key's static type is lost, hence the cast in flatMap below. The key
        // Single yields at most one key, so the result is the single stream of the chosen
        // controller.
        Flowable flowable = dataSource.getSelectedVirtualKey().toFlowable();
        SynthesisChangedRequest request = Params.getRequest(params);
        // List order decides which controller is tried first, and the first that matches both
        // class and module type wins.
        List<VehicleDataOperations> controllers = Arrays.asList(rabbitController, mouseController);
        return flowable
            .flatMap(key -> pickStateSource(bleClient, controllers, request, (VirtualKeyPrivate) key));
    }

    public static Publisher pickStateSource(KaasBleClient bleClient,
                                             List<VehicleDataOperations> controllers,
                                             SynthesisChangedRequest request,
                                             VirtualKeyPrivate key) throws Exception {
        // The device and its connection are fetched before any controller is matched, so even a
        // key of an unsupported module type goes through this lookup.
        KaasDevice kaasDevice = bleClient.getKaasDevice(key.getBluetoothName());
        KaasBleConnection bleConnection = kaasDevice.getKaasBleConnection();
        for (VehicleDataOperations controller : controllers) {
            // Example: a RABBIT key is served only if rabbitController is a
            // RabbitVehicleDataOperations. If the injected object is of another class, the loop
            // finds nothing and the error below is returned.
            if (controller instanceof RabbitVehicleDataOperations && key.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                return controller.subscribeSynthesis(bleConnection, request);
            }
            else if (controller instanceof UnsupportedVehicleDataOperations && key.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                // A MOUSE key is served only by a controller whose class is
                // UnsupportedVehicleDataOperations.
                return controller.subscribeSynthesis(bleConnection, request);
            }
        }
        // Returned as an error Flowable rather than thrown, so the failure reaches the subscriber
        // through the outer stream.
        return Flowable.error(new IllegalArgumentException("Implementation not available"));
    }

    /**
     * Wraps the caller's request unchanged. toString builds the text by string concatenation, so a
     * null request prints as null instead of throwing.
     */
    public static final class Params {

        private final SynthesisChangedRequest request;

        private Params(SynthesisChangedRequest request) {
            this.request = request;
        }

        public static Params of(SynthesisChangedRequest request) {
            return new Params(request);
        }

        public static SynthesisChangedRequest getRequest(Params params) {
            return params.request;
        }

        @Override
        public String toString() {
            return "Params{synthesisChangedRequest=" + request + '}';
        }
    }
}
