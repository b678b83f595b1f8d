package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.Validation;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.execution.UseCaseExecutor;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.internal.VirtualKeyStore;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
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
public class VehicleDataChangedSource extends UseCase {

    private final AppPreferences sessionState;
    private final KaasBleClient bleClient;
    private final VirtualKeyStore dataSource;
    private final VehicleDataController rabbitController;
    private final VehicleDataController mouseController;

    @Inject
    public VehicleDataChangedSource(
        UseCaseExecutor executor,
        Validation executionSource,
        AppPreferences sessionState,
        KaasBleClient bleClient,
        VirtualKeyStore dataSource,
        @Named("RabbitVehicleDataController") VehicleDataController rabbitController,
        @Named("MouseVehicleDataController") VehicleDataController mouseController) {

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
    public final Flowable buildFlowable(Object o) {
        // The cast happens before the session check, so a non-Params argument throws
        // ClassCastException rather than producing an error stream.
        Params params = (Params) o;
        // The session is checked before the key store is touched, so a closed session gives an
        // error stream and no device lookup or controller runs.
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        Flowable flowable = dataSource.virtualKey().w();
        SynthesisChangedRequest request = Params.getRequest(params);
        // Controllers are matched by concrete class, not by their named binding, and the first
        // match in list order wins.
        List<VehicleDataController> controllers = Arrays.asList(rabbitController, mouseController);
        return flowable
            .n(key -> pickStateSource(bleClient, controllers, request, (VirtualKeyPrivate) key));
    }

    /**
     * Finds the key's device by its Bluetooth name, then hands its connection to the controller
     * whose class fits the key's module type.
     */
    private static Publisher pickStateSource(KaasBleClient bleClient,
                                             List<VehicleDataController> controllers,
                                             SynthesisChangedRequest request,
                                             VirtualKeyPrivate key) throws Exception {
        // The device and connection are looked up before any controller is chosen, so this runs
        // even for keys no controller supports.
        KaasDevice kaasDevice = bleClient.getKaasDevice(key.getBluetoothName());
        KaasBleConnection bleConnection = kaasDevice.getKaasBleConnection();
        for (VehicleDataController controller : controllers) {
            if (controller instanceof RabbitVehicleDataController && key.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                return controller.observe(bleConnection, request);
            }
            else if (controller instanceof MouseVehicleDataController && key.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                return controller.observe(bleConnection, request);
            }
        }
        // Module types other than RABBIT and MOUSE end here as an error publisher, not a thrown
        // exception.
        return Flowable.error(new IllegalArgumentException("Implementation not available"));
    }

    public static final class Params {

        private final SynthesisChangedRequest request;

        private Params(SynthesisChangedRequest request) {
            this.request = request;
        }

        public static Params of(SynthesisChangedRequest request) {
            return new Params(request);
        }

        /**
         * Static accessor that reads the wrapped request.
         */
        public static SynthesisChangedRequest getRequest(Params params) {
            return params.request;
        }

        @Override
        public String toString() {
            return "Params{synthesisChangedRequest=" + request + '}';
        }
    }
}
