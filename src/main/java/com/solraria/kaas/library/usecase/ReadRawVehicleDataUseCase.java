/*
 * Reads a synthesis of vehicle data from the selected virtual key's box. buildSingle takes the
 * SynthesisRequest out of Params and resolves the selected key. readVehicleData then checks that
 * the device is known and connected, and passes the request to the controller for the key's module
 * type. Controllers are tried in the injected order, rabbit then mouse. They are matched by
 * runtime type and module type, as in DiscoverVehicleDataUseCase.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * A user wants to send requests to car to
 * get specific vehicle data. A low level requests are made.
 * Requires established ble connection.
 *
 * Vehicle data {@link SynthesisRequest}
 */
public class ReadRawVehicleDataUseCase extends UseCase<SynthesisResponse, ReadRawVehicleDataUseCase.Params> {

    private final KaasBleClient bleClient;
    private final com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeySource;
    private final com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations rabbitVehicleDataController;
    private final com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations mouseVehicleDataController;

    @Inject
    public ReadRawVehicleDataUseCase(
            com.solraria.kaas.library.executor.ThreadExecutor executor,
            KaasBleClient bleClient,
            com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeySource,
            @Named("RabbitVehicleDataController") com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations rabbitVehicleDataController,
            @Named("MouseVehicleDataController") com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations mouseVehicleDataController) {

        super(executor);

        this.bleClient = bleClient;
        this.virtualKeySource = virtualKeySource;
        this.rabbitVehicleDataController = rabbitVehicleDataController;
        this.mouseVehicleDataController = mouseVehicleDataController;
    }

    /**
     * No open-session check is made here; the requirement is a known, connected device, which
     * readVehicleData enforces. Params is unwrapped while the stream is built, so a null Params
     * throws at once rather than arriving as a stream error.
     */
    @Override
    public final Single<SynthesisResponse> buildSingle(Params params) {
        final Single<VirtualKeyPrivate> virtualKey = this.virtualKeySource.getSelectedVirtualKey();
        final SynthesisRequest synthesisRequest = Params.synthesisRequest(params);
        final List<com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations> implementations =
                Arrays.asList(rabbitVehicleDataController, mouseVehicleDataController);

        return virtualKey
                .flatMap(vk -> readVehicleData(
                        bleClient,
                        implementations,
                        synthesisRequest,
                        vk));
    }

    /**
     * Static, so it works only on its arguments and never on instance fields. Anything it throws,
     * including the KaaSBleException below, becomes the error of the flat-mapped Single.
     */
    public static SingleSource<SynthesisResponse> readVehicleData(
            KaasBleClient bleClient,
            List<com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations> implementations,
            SynthesisRequest synthesisRequest,
            VirtualKeyPrivate virtualKey) throws Exception {

        final KaasDevice device = bleClient.getKaasDevice(virtualKey.getBluetoothName());

        // A device the client hasn't scanned and a known device that is disconnected both end
        // here, with the same KaaSBleException message.
        if (device == null || !device.getConnectionState().isConnected()) throw new KaaSBleException("No active connection or device not scanned");

        final KaasBleConnection kaasBleConnection = device.getKaasBleConnection();

        // For a RABBIT key the controller typed RabbitVehicleDataOperations answers. For a MOUSE
        // key the one that is an UnsupportedVehicleDataOperations answers. Any other module type,
        // or controllers of other runtime types, fall through to the IllegalArgumentException
        // below.
        for (com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations implementation : implementations) {

            if (implementation instanceof com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataOperations && virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                return implementation.fetchSynthesis(kaasBleConnection, synthesisRequest);
            }

            if (implementation instanceof com.solraria.kaas.library.internal.vehicledata.UnsupportedVehicleDataOperations && virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                return implementation.fetchSynthesis(kaasBleConnection, synthesisRequest);
            }
        }

        return Single.error(new IllegalArgumentException("Implementation not available"));
    }

    @Override
    public final String getName() {
        return "ReadVehicleData";
    }

    /**
     * Wraps the single input of this use case. It is built only through of and read back through
     * the static synthesisRequest accessor.
     */
    public static final class Params {

        private final SynthesisRequest synthesisRequest;

        private Params(SynthesisRequest synthesisRequest) {
            this.synthesisRequest = synthesisRequest;
        }

        public static SynthesisRequest synthesisRequest(Params params) {
            return params.synthesisRequest;
        }

        public static Params of(SynthesisRequest synthesisRequest) {
            return new Params(synthesisRequest);
        }

        /**
         * Renders as Params{synthesisRequest=...}, using the request's own toString.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Params{");
            sb.append("synthesisRequest=").append(synthesisRequest);
            sb.append('}');
            return sb.toString();
        }
    }
}
