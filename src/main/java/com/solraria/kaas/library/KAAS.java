/*
 * Provides the SDK's single entry point as an enum singleton. init builds a Dagger component from
 * a Config, injects the use-case fields below into this instance, and sets the API client's base
 * URL and keys from stored preferences. Each public operation then checks initialization and its
 * argument and hands a parameter object to one use case, returning that use case's Callable, whose
 * reactivex() yields a Single or Flowable. Most entry points first call initializeSafetyCheck,
 * which on a small random share of calls runs root, emulator and debug detection on a computation
 * thread and, on a finding, closes the session and logs the failure. init must run once before the
 * other calls; clear nulls the shared state so init can run again.
 */
package com.solraria.kaas.library;

import com.solraria.kaas.ble.Utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.library.exception.UnsafeEnvironmentException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.di.component.DaggerKaasLibraryComponent;
import com.solraria.kaas.library.internal.di.component.KaasLibraryComponent;
import com.solraria.kaas.library.internal.di.module.KaasModule;
import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.library.e.SecureStore;
import com.solraria.kaas.library.push.NoPushController;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.push.PushMessage;
import com.solraria.kaas.library.usecase.BluetoothStateChangedUseCase;
import com.solraria.kaas.library.usecase.CloseSessionUseCase;
import com.solraria.kaas.library.usecase.ConnectVehicleUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateChangedUseCase;
import com.solraria.kaas.library.usecase.CreateSessionRequestTokenUseCase;
import com.solraria.kaas.library.usecase.CreateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.DisconnectVehicleUseCase;
import com.solraria.kaas.library.usecase.DiscoverVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.GetSessionRequestTokenUseCase;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetVirtualKeysUseCase;
import com.solraria.kaas.library.usecase.IsConnectedUseCase;
import com.solraria.kaas.library.usecase.OpenSessionUseCase;
import com.solraria.kaas.library.usecase.ReadRawVehicleDataUseCase;
import com.solraria.kaas.library.usecase.RevokeVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.ScanVehicleUseCase;
import com.solraria.kaas.library.usecase.SelectVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.SendCommandUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCase;
import com.solraria.kaas.library.usecase.UpdateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.VehicleDataChangedUseCase;
import com.solraria.kaas.logging.Plop;
import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.jalvetro.dexguard.runtime.report.DebugDetectorReport;
import com.jalvetro.dexguard.runtime.report.ThreatReport;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Facade for the KaaS services on Android.
 */
public enum KAAS {

    // Enum singleton.
    shared;

    /**
     * Used as the base URL when AppPreferences holds no BASE_URL, or holds an empty one, at init
     * time.
     */
    private static final String KAAS_URL = "https://default.vehicle-api.example/";
    /**
     * Format for argument errors; for example, formatting it with "config" gives "config can not
     * be null".
     */
    private static final String ERROR_NULL_ARGUMENT = "%s can not be null";
    private static final String ERROR_VIRTUAL_KEY = "VirtualKey";
    private static final String ERROR_COMMAND = "Command";
    private static final String ERROR_SYNTHESIS_CHANGES = "SynthesisChangedRequest";


    /**
     * Rabbit library component.
     */
    private KaasLibraryComponent kaasLibraryComponent;

    /**
     * Getter for kaasLibraryComponent.
     */
    private KaasLibraryComponent getRabbitLibraryComponent() {
        // Returns the same component that the public methods null-check; getSessionRequestToken
        // reads the user-authentication flag through it.
        return kaasLibraryComponent;
    }

    @Inject
    public SendCommandUseCase sendCommand;

    @Inject
    public UpdateVirtualKeyUseCase updateVirtualKey;

    @Inject
    public ScanVehicleUseCase scanVehicle;

    @Inject
    public DiscoverVehicleDataUseCase discoverVehicleData;

    @Inject
    public RevokeVirtualKeyUseCase revokeVirtualKey;

    /**
     * Read for the stored base URL during init and for the SESSION_OPEN flag in isSessionOpened.
     */
    @Inject
    public AppPreferences kaasPreferences;

    /**
     * Holds the API and secret keys that initializeRepository passes to the API client.
     */
    @Inject
    public SecureStore sensitivePreferences;

    @Inject
    public GetVirtualKeysUseCase getVirtualKeys;

    @Inject
    public CreateVirtualKeyUseCase createVirtualKeyAction;

    /**
     * Backs isConnected, not the connectionStateChanged stream.
     */
    @Inject
    public IsConnectedUseCase connectionState;

    @Inject
    public GetVehicleDataUseCase getVehicleData;

    @Inject
    public ConnectVehicleUseCase connectVehicle;

    @Inject
    public CreateSessionRequestTokenUseCase createSessionRequestTokenAction;

    @Inject
    public ReadRawVehicleDataUseCase readRawVehicleData;

    @Inject
    public VehicleDataChangedUseCase vehicleDataChanged;

    @Inject
    public DisconnectVehicleUseCase disconnectVehicle;

    @Inject
    public UpdateClientDeviceUseCase updateClientDevice;

    @Inject
    public SelectVirtualKeyUseCase selectVirtualKey;

    @Inject
    public ConnectionStateChangedUseCase connectionStateChanged;

    @Inject
    public BluetoothStateChangedUseCase bluetoothStateChangedAction;

    @Inject
    public CloseSessionUseCase closeSession;

    @Inject
    public GetSelectedVirtualKeyUseCase getSelectedVirtualKey;

    @Inject
    public OpenSessionUseCase openSession;

    @Inject
    public GetSessionRequestTokenUseCase getSessionRequestTokenAction;

    /**
     * Builder of init options; every setter returns this so calls can be chained before passing
     * the result to init(Config).
     */
    public static class Config {
        final private Application application;
        /**
         * Defaults to NoPushController, so push stays off unless enablePushNotification replaces
         * it.
         */
        private PushController pushController = new NoPushController();
        /**
         * Each accept flag starts false, which makes evaluateSafety run the matching detector; the
         * allow methods set them to true.
         */
        private boolean acceptRootedDevice = false;
        private boolean acceptRunOnSimulator = false;
        private boolean enableUserAuthentication = false;
        private boolean acceptDebubgMode = false;
        /**
         * Stays null unless userAuthenticationController() is called, and that same call sets
         * enableUserAuthentication.
         */
        private UserAuthenticationController userAuthenticationController;
        /**
         * Added to Plop only when the injector is built, so a logger set after init has no effect.
         */
        private Plop.Tree tree;

        public Config(final Application application) {
            // Fails fast because the Application is handed to KaasModule and to every detector in
            // evaluateSafety.
            if (Utils.isNull(application)) {
                throw new IllegalArgumentException("Application cannot be null");
            }
            this.application = application;
        }

        /**
         * Makes evaluateSafety skip the whole debuggable and debugger check.
         */
        public Config allowDebugMode() {
            acceptDebubgMode = true;
            return this;
        }

        /**
         * Makes evaluateSafety skip the RootDetector query.
         */
        public Config allowRooted() {
            acceptRootedDevice = true;
            return this;
        }

        /**
         * Makes evaluateSafety skip the EmulatorDetector query.
         */
        public Config allowRunOnSimulator() {
            acceptRunOnSimulator = true;
            return this;
        }

        /**
         * Replaces the default NoPushController; a null controller is rejected.
         */
        public Config enablePushNotification(final PushController push) {
            if (Utils.isNull(push)) {
                throw new IllegalArgumentException("Push cannot be null");
            }
            this.pushController = push;
            return this;
        }

        public Config setLogger(final Plop.Tree tree) {
            // The warning is logged before the null check, so it appears even when the call then
            // throws.
            Log.w(KAAS.class.getName(), "Important!! KaaS SDK logs are enable, this should be" +
                " disabled before releasing to production.");
            if (Utils.isNull(tree)) {
                throw new IllegalArgumentException("tree cannot be null");
            }
            this.tree = tree;
            return this;
        }

        /**
         * Set the {@link UserAuthenticationController} for user authentication and enable
         * user authentication.
         *
         * @param userAuthenticationController Set the user authentication controller.
         */
        public Config userAuthenticationController(final UserAuthenticationController userAuthenticationController) {
            if (Utils.isNull(userAuthenticationController)) {
                throw new IllegalArgumentException("UserAuthenticationController");
            }
            this.userAuthenticationController = userAuthenticationController;
            // Enabling here is what lets createSessionRequestToken(true) pass its check, because
            // this flag is what KaasModule receives.
            enableUserAuthentication = true;
            return this;
        }
    }

    /**
     * Non-null means init has run; it is assigned only inside initializeInjector and reset by
     * clear, and init(Config) uses it to reject a second call.
     */
    private Config config;

    /**
     * Initialize the KaaS SDK.
     */
    public final void init(final Application application) {
        // Wraps the Application in a Config with all defaults, so root, emulator and debug checks
        // stay active and push is off.
        final Config config = new Config(application);
        init(config);
    }

    public final UserAuthenticationController getUserAuthenticationController() {
        // Returns null when the Config had no controller set, even after a successful init.
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return config.userAuthenticationController;
    }

    /**
     * Initialize the KaaS SDK.
     */
    public final void init(final Config config) {
        final String error = String.format(ERROR_NULL_ARGUMENT, "config");
        if (Utils.isNull(config)) {
            throw new IllegalArgumentException(error);
        }
        // Throws AlreadyInitializedException on any second init until clear has reset the config
        // field.
        if (Utils.nonNull(this.config)) {
            throw new AlreadyInitializedException();
        }
        // Injection must come first: the safety check may call closeSession(), and
        // initializeRepository uses the injected preferences and the component.
        this.initializeInjector(config);
        this.initializeSafetyCheck(config);
        initExternalLibraries(config.application);
        // Runs last so the API client gets its base URL and keys only after the component exists.
        initializeRepository();
    }

    /**
     * Intentionally empty; kept as a step in the init sequence.
     */
    private void initExternalLibraries(final Application application) {
        // No external libraries to initialize.
    }

    private void initializeInjector(final Config config) {
        // Checked twice, outside and inside the lock, so only one thread builds the component even
        // if init races.
        if (kaasLibraryComponent == null) {
            synchronized (this) {

                if (kaasLibraryComponent == null) {
                    // KaasModule receives the Application, the push controller and the
                    // user-authentication flag; changes to the Config after this point are not
                    // seen by the component.
                    kaasLibraryComponent = DaggerKaasLibraryComponent
                        .builder()
                        .kaasLibraryModule(new KaasModule(
                            config.application,
                            config.pushController,
                            config.enableUserAuthentication))
                        .build();
                    // config is recorded only when a component is actually built, which is what
                    // init(Config) checks to block re-initialization.
                    this.config = config;
                    kaasLibraryComponent.inject(this);
                    if (config.tree != null) {
                        Plop.addTree(config.tree);
                    }
                }
            }
        }
    }

    private void initializeRepository() {
        // A random UUID with dashes removed, 32 hex characters, serves as the fallback for both
        // keys below.
        String secretKey = UUID.randomUUID().toString().replace("-", "");
        // Attempt to retrieve, otherwise fall back to default.
        String apiKey = sensitivePreferences.get(SecureStore.SecureKey.API_KEY, secretKey);
        secretKey =
            sensitivePreferences.get(SecureStore.SecureKey.SECRET_KEY, secretKey);

        // Attempt to retrieve, otherwise fall back to default.
        final String kaasUrl = kaasPreferences.getString(AppPreferences.Key.BASE_URL, KAAS_URL);

        String checkedUrlValue;
        // For example, a stored "" or null fails the test and KAAS_URL is used instead.
        if (!Utils.isNullOrEmpty(kaasUrl)) {
            checkedUrlValue = kaasUrl;
        } else {
            checkedUrlValue = KAAS_URL;
        }
        // An IllegalArgumentException from baseUrl is only logged, so init continues and the
        // authentication below is still set.
        try {
            kaasLibraryComponent
                .apiClient()
                .baseUrl(checkedUrlValue.trim());
        } catch (IllegalArgumentException exception) {
            Plop.e(exception);
        }
        // Set the api and secret key for all KaaS Api calls
        kaasLibraryComponent
            .apiClient()
            .setAuthentication(apiKey, secretKey);
    }


    /**
     * Allow to set different KaaS domain URL, default is the KaaS base domain.
     */
    public final void changeUrl(final String url) {
        // Requires a prior init, since the component is used without a null check; unlike
        // initializeRepository the URL is neither trimmed nor guarded.
        kaasLibraryComponent.apiClient().baseUrl(url);
    }

    /**
     * Create a session request token without user authentication.
     */
    public final Callable<SessionRequest, Single<SessionRequest>>
    createSessionRequestToken() {
        // Runs the safety check here and again inside the overload, so each call gets two chances
        // to start it.
        initializeSafetyCheck(config);
        return createSessionRequestToken(false);
    }

    /**
     * Create a session request token.
     *
     * @param isExternalUser whether user authentication is required.
     */
    public final Callable<SessionRequest, Single<SessionRequest>>
    createSessionRequestToken(final boolean isExternalUser) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // External-user tokens need user authentication, which the component has only when the
        // Config set a UserAuthenticationController.
        if (isExternalUser && !kaasLibraryComponent.isUserAuthenticationEnabled()) {
            throw new IllegalArgumentException(
                "If user authentication is required, provide a `UserAuthenticationController` implementation using Config#userAuthenticationController()."
            );
        }
        // The boolean is passed through unchanged to the use case that builds the token.
        return createSessionRequestTokenAction.createSingleCallable(isExternalUser);
    }

    /**
     * Get the session request token.
     */
    public final Callable<SessionRequest, Single<SessionRequest>> getSessionRequestToken() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Unlike createSessionRequestToken, the caller does not choose; the component's configured
        // flag decides.
        boolean userAuthenticationEnabled = getRabbitLibraryComponent().isUserAuthenticationEnabled();
        return getSessionRequestTokenAction.createSingleCallable(userAuthenticationEnabled);
    }

    /**
     * Create a virtual key.
     *
     * @param createVirtualKeyRequest Create virtual key object.
     * @return Promise of a {@link VirtualKey}
     */
    public final Callable<VirtualKey, Single<VirtualKey>> createVirtualKey
        (final CreateVirtualKeyRequest createVirtualKeyRequest) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // The message is built before the check, giving "CreateVirtualKeyRequest can not be null"
        // when the request is missing.
        final String error = String.format(ERROR_NULL_ARGUMENT, "CreateVirtualKeyRequest");
        if (Utils.isNull(createVirtualKeyRequest)) {
            throw new IllegalArgumentException(error);
        }
        return createVirtualKeyAction.createSingleCallable(createVirtualKeyRequest);
    }


    public final Callable<Boolean, Single<Boolean>> onTokenRefresh(final String pushToken) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        if (Utils.isNull(pushToken)) {
            throw new IllegalArgumentException("pushToken cannot be null");
        }
        // The push token is wrapped in UpdateClientDeviceUseCase.Params; an empty string is not
        // rejected here.
        return updateClientDevice.createSingleCallable(UpdateClientDeviceUseCase.Params.of(pushToken));
    }

    /**
     * Update a virtual key.
     *
     * @param updateVirtualKeyRequest Update virtual key object.
     * @return Promise of a {@link VirtualKey}
     */
    public final Callable<VirtualKey, Single<VirtualKey>> updateVirtualKey
        (final UpdateVirtualKeyRequest updateVirtualKeyRequest) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        final String error = String.format(ERROR_NULL_ARGUMENT, "UpdateVirtualKeyRequest");
        if (Utils.isNull(updateVirtualKeyRequest)) {
            throw new IllegalArgumentException(error);
        }
        return updateVirtualKey.createSingleCallable(updateVirtualKeyRequest);
    }

    public final Callable<RevokeVirtualKeyResult, Single<RevokeVirtualKeyResult>> revokeVirtualKey
        (final RevokeVirtualKeyRequest revokeVirtualKeyRequest) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        final String error = String.format(ERROR_NULL_ARGUMENT, "RevokeVirtualKeyRequest");
        if (Utils.isNull(revokeVirtualKeyRequest)) {
            throw new IllegalArgumentException(error);
        }
        return revokeVirtualKey.createSingleCallable(revokeVirtualKeyRequest);
    }

    /**
     * This method is called when new notification is pushed to update the keys.
     *
     * @param pushMessage New message has been sent to device.
     */
    public final void onNotificationReceive(final PushMessage pushMessage) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Only the presence of a message is checked; its content is not read, since any push
        // triggers the same key re-sync.
        if (Utils.isNull(pushMessage)) {
            throw new IllegalArgumentException("pushMessage cannot be null");
        }

        // Re-synchronize the virtual keys.
        getVirtualKeys.createFlowableCallable(null).reactivex()
            .subscribe(KAAS::onSyncSucceeded, KAAS::onSyncFailed);
    }

    /**
     * Select a virtual key.
     *
     * @param selectVirtualKeyRequest Select virtual key object.
     * @return Promise of the selected {@link VirtualKey}
     */
    public final Callable<VirtualKey, Single<VirtualKey>> selectVirtualKey
        (final SelectVirtualKeyRequest selectVirtualKeyRequest) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        final String error = String.format(ERROR_NULL_ARGUMENT, "SelectVirtualKeyRequest");
        if (Utils.isNull(selectVirtualKeyRequest)) {
            throw new IllegalArgumentException(error);
        }
        return selectVirtualKey.createSingleCallable(selectVirtualKeyRequest);
    }


    /**
     * @return Get the currently selected key
     */
    public final Callable<VirtualKey, Single<VirtualKey>> getSelectedVirtualKey() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Takes no parameters, so null is passed as the use case input.
        return getSelectedVirtualKey
            .createSingleCallable(null);
    }

    /**
     * Get the virtual keys.
     *
     * @return List of virtual keys.
     */
    public final Callable<List<com.solraria.kaas.library.external.VirtualKey>, Flowable<List<VirtualKey>>> getVirtualKeys() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Returns a Flowable, so the key list can arrive more than once, unlike the Single-based
        // calls.
        return getVirtualKeys.createFlowableCallable(null);
    }

    /**
     * Observe vehicle data changes for the given request.
     *
     * @param synthesisChangedRequests the data to observe.
     * @return Stream of {@link SynthesisResponse}
     */
    public final Callable<SynthesisResponse, Flowable<SynthesisResponse>>
    vehicleDataChanged(
        final SynthesisChangedRequest synthesisChangedRequests) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // The request is wrapped as given; no null check is made on it here.
        return vehicleDataChanged.createFlowableCallable(VehicleDataChangedUseCase.Params.of(synthesisChangedRequests));
    }

    /**
     * Send command to the vehicle with a timeout of 6 seconds.
     *
     * @param command {@link Command} object to be executed.
     * @see #sendCommand(Command, int)
     */
    public final Callable<CommandResult, Single<CommandResult>> sendCommand
        (
            final Command command) {
        initializeSafetyCheck(config);
        // Fixes the default at 6 seconds and delegates, so the overload does the argument checks
        // and a second safety check.
        final long timeout = 6L;
        return sendCommand(command, (int) timeout);
    }

    /**
     * Send command to the vehicle.
     *
     * @param command        {@link Command} object to be executed.
     * @param timeOutSeconds timeout in seconds.
     */
    public final Callable<CommandResult, Single<CommandResult>> sendCommand
        (
            final Command command,
            final int timeOutSeconds) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        String check = String.format(ERROR_NULL_ARGUMENT, ERROR_COMMAND);
        if (Utils.isNull(command)) {
            throw new IllegalArgumentException(check);
        }
        // A null command is rejected, but the timeout goes into Params unchanged, including zero
        // or negative values.
        return sendCommand.createSingleCallable(SendCommandUseCase.Params.of(command, timeOutSeconds));
    }

    /**
     * Scan for nearby vehicles.
     *
     * @param scanVehicleTimeOut scan duration in seconds.
     * @return Nearby vehicle scanning result
     */
    public final Callable<ScanResult, Single<ScanResult>> scan(final int scanVehicleTimeOut) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // The integer is always read as seconds; for example, 10 means a 10-second scan.
        return scanVehicle.createSingleCallable(ScanVehicleUseCase.Params.of(scanVehicleTimeOut, TimeUnit.SECONDS));
    }

    /**
     * Get the given vehicle data items.
     */
    public final Callable<VehicleDataResponse, Single<VehicleDataResponse>>
    getVehicleData(final DataItem... items) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // With no arguments the varargs array is empty, not null, and is passed as is.
        return getVehicleData.createSingleCallable(
                GetVehicleDataUseCase.Params.of(items));
    }

    /**
     * Discover the available vehicle data items.
     */
    public final Callable<List<Item>, Single<List<Item>>> discoverVehicleData() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Takes no parameters, so null is passed as the use case input.
        return discoverVehicleData.createSingleCallable(null);
    }

    /**
     * Connect with a timeout of 30 seconds, without re-syncing virtual keys.
     *
     * @see #connect(int, boolean)
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Same as connect(30, false).
        return connectVehicle.createFlowableCallable(new ConnectVehicleUseCase.Params.Builder()
            .timeout(30L, TimeUnit.SECONDS)
            .reSyncVirtualKeys(false)
            .build());
    }

    /**
     * Connect without re-syncing virtual keys.
     *
     * @param timeOut The timeout in seconds we how long to wait to connect.
     * @see #connect(int, boolean)
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect(final int timeOut) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Same as connect(timeOut, false); the timeout is read as seconds.
        return connectVehicle.createFlowableCallable(new ConnectVehicleUseCase.Params.Builder()
            .timeout(timeOut, TimeUnit.SECONDS)
            .reSyncVirtualKeys(false)
            .build());
    }

    /**
     * Connect to the vehicle.
     *
     * @param timeOut           The timeout in seconds we how long to wait to connect.
     * @param reSyncVirtualKeys whether to re-sync with virtual keys.
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect(final int timeOut, final boolean reSyncVirtualKeys) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Builds the only parameter object the three connect overloads differ in: timeout in
        // seconds and whether keys are re-synced before connecting.
        return connectVehicle.createFlowableCallable(new ConnectVehicleUseCase.Params.Builder()
            .timeout(timeOut, TimeUnit.SECONDS)
            .reSyncVirtualKeys(reSyncVirtualKeys)
            .build());
    }

    /**
     * Read raw vehicle data for the given request.
     *
     * @return Promise of a {@link SynthesisResponse}
     */
    public final Callable<SynthesisResponse, Single<SynthesisResponse>>
    readRawVehicleData(final SynthesisRequest synthesisRequest) {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // The request is wrapped without a null check.
        return readRawVehicleData.createSingleCallable(ReadRawVehicleDataUseCase.Params.of(synthesisRequest));
    }

    /**
     * Disconnect from a connected vehicle.
     *
     * @return Promise of a Boolean result
     */
    public final Callable<Boolean, Single<Boolean>> disconnect() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Takes no input; the Single reports the outcome as a Boolean.
        return disconnectVehicle.createSingleCallable(null);
    }

    /**
     * Get connected state, whether a vehicle is currently connected or not.
     *
     * @return Promise of true when connected, otherwise false.
     */
    public final Callable<Boolean, Single<Boolean>> isConnected() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Asks the use case for the current state once; use connectionStateChanged to follow
        // changes.
        return connectionState.createSingleCallable(null);
    }

    /**
     * Get session open state.
     *
     * @return Directly returns a boolean value true when open, otherwise false.
     */

    public final boolean isSessionOpened() {
        // Runs no safety check and answers synchronously from the stored SESSION_OPEN preference
        // rather than through a use case.
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return kaasPreferences.getBoolean(AppPreferences.Key.SESSION_OPEN);
    }

    /**
     * Open a session based on the given session response.
     *
     * @param sessionResponse Session response holding the token.
     * @return Promise of an {@link OpenSessionResult}
     */
    public final Callable<OpenSessionResult, Single<OpenSessionResult>> openSession
    (final SessionResponse sessionResponse) {

        // The initialization and argument checks run before the safety check here, the reverse of
        // most other entry points.
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        final String checkArgument = String.format(ERROR_NULL_ARGUMENT, "sessionResponse");
        if (Utils.isNull(sessionResponse)) {
            throw new IllegalArgumentException(checkArgument);
        }

        initializeSafetyCheck(config);
        // Only the token from the SessionResponse reaches the use case.
        return openSession.createSingleCallable(OpenSessionUseCase.Params.of(sessionResponse.getToken()));
    }

    /**
     * Closes the ongoing session.
     */
    public final Callable<Boolean, Single<Boolean>> closeSession() {
        // Runs no safety check, so the call made from evaluateSafety when a threat is found does
        // not start another check.
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return closeSession.createSingleCallable(null);
    }

    /**
     * Get the KaaS BLE client.
     */
    public final KaasBleClient getKaasBleClient() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Returns the component's BLE client directly instead of a Callable.
        return kaasLibraryComponent.kaasBleClient();
    }

    /**
     * Observe BLE connection state changes.
     */
    public final Callable<BleConnectionState, Flowable<BleConnectionState>> connectionStateChanged() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // A stream of BLE connection states, with no input parameters.
        return connectionStateChanged.createFlowableCallable(null);
    }

    /**
     * Observe Bluetooth state changes.
     */
    public final Callable<BluetoothState, Flowable<BluetoothState>> bluetoothStateChanged() {
        initializeSafetyCheck(config);
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // A stream of Bluetooth adapter states, with no input parameters.
        return bluetoothStateChangedAction.createFlowableCallable(null);
    }

    /**
     * Resets every non-final field to null.
     */
    public final void clear() throws IllegalAccessException {
        // getDeclaredFields also returns the enum constant and the static constants, but those are
        // final and skipped; every injected field, kaasLibraryComponent and config become null, so
        // later calls throw NotInitializedException until init runs again.
        for (Field action : this.getClass().getDeclaredFields()) {
            action.setAccessible(true);
            if (!Modifier.isFinal(action.getModifiers())) {
                action.set(this, null);
            }
        }
    }

    /**
     * Error handler for the push-triggered re-sync; it only logs.
     */
    private static void onSyncFailed(final Throwable throwable) throws Exception {
        Plop.e("Synchronized keys failed.", throwable);
    }

    /**
     * Success handler for the push-triggered re-sync; the key list is not used.
     */
    private static void onSyncSucceeded(final List<VirtualKey> virtualKeys) throws Exception {
        Plop.d("Synchronized keys done.");
    }

    /**
     * Success handler for the background safety check, reached only when evaluateSafety returns
     * TRUE.
     */
    private static void onInitOngoing(final Boolean isSafe) throws Exception {
        Plop.d("initialization is ongoing; on the road to the safe mode");
    }

    /**
     * Error handler for the background safety check; UnsafeEnvironmentException and
     * NotInitializedException from evaluateSafety end up here and are only logged.
     */
    private static void onSafetyCheckInterrupted(final Throwable throwable) throws Exception {
        Plop.tag("TransferService");
        Plop.e(throwable, "Queued notification operation has been interrupted!");
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        // The unchecked cast is erased at runtime, so a checked Throwable leaves without being
        // declared; the RuntimeException return type lets callers write throw sneakyThrow(x) to
        // satisfy flow analysis.
        throw (T) throwable;
    }

    /**
     * Runs each detector the Config has not allowed, ORs their findings into one flag, and on any
     * finding closes the session and throws; value is not read.
     */
    private Boolean evaluateSafety(final Config config, final String value) throws Exception {
        if (Utils.isNull(config)) {
            throw new NotInitializedException();
        }

        Application application = config.application;
        boolean acceptRootedDevice = config.acceptRootedDevice;
        boolean acceptRunOnSimulator = config.acceptRunOnSimulator;
        boolean acceptDebubgMode = config.acceptDebubgMode;
        // Becomes true as soon as any enabled detector reports a non-zero result, and nothing sets
        // it back to false.
        boolean isAddressedSafety = false;

        // The counter updates below feed the detectors' internal bookkeeping before they are queried.
        if (!acceptRootedDevice) {
            int rootCounter = RootDetector.n;
            // By the identity a + b = (a ^ b) + ((a & b) << 1), this equals rootCounter + 0x61;
            // for example, a counter of 0 gives 97, stored as 97 % 128 = 97.
            int rootStep = (rootCounter ^ 0x61) + ((rootCounter & 0x61) << 1);
            RootDetector.o = rootStep % 128;
            int rootParity = rootStep % 2;
            // Any non-zero result from the root detector counts as a finding.
            if (RootDetector.n(application, 0) != 0) {
                isAddressedSafety |= true;
            }
        }

        if (!acceptRunOnSimulator) {
            int emulatorCounter = EmulatorDetector.i;
            // ((a | b) << 1) - (a ^ b) also equals a + b, so this is emulatorCounter + 0x7d.
            int emulatorStep = ((emulatorCounter | 0x7d) << 1) - (emulatorCounter ^ 0x7d);
            EmulatorDetector.j = emulatorStep % 128;
            int emulatorResult;
            // The parity of emulatorStep decides the argument pair: even calls f(application, 1,
            // 1), odd calls f(application, 0, 0).
            if (emulatorStep % 2 == 0) {
                emulatorResult = EmulatorDetector.f(application, 1, 1);
            } else {
                emulatorResult = EmulatorDetector.f(application, 0, 0);
            }
            boolean emulatorDetected;
            // Any non-zero emulator result counts as a finding.
            if (emulatorResult != 0) {
                emulatorDetected = true;
            } else {
                emulatorDetected = false;

            }
            isAddressedSafety |= emulatorDetected;
        }

        // Skipped entirely when allowDebugMode was called; otherwise the debuggable flag, a
        // further detector check and a debugger check all feed the finding.
        if (!acceptDebubgMode) {
            int counterD = DebugDetector.d;
            // Same identity as above: step1 is counterD + 0x4f.
            int step1 = ((counterD | 0x4f) << 1) - (counterD ^ 0x4f);
            DebugDetector.e = step1 % 128;
            int parity1 = step1 % 2;
            int step2 = (counterD & 0x57) + (counterD | 0x57);
            int counterE = DebugDetector.e = step2 % 128;
            int parity2 = step2 % 2;
            int step3 = counterE + 80 - 1;
            DebugDetector.d = step3 % 128;
            int parity3 = step3 % 2;

            ApplicationInfo applicationInfo;
            try {
                // The class and the no-argument method are named by strings that DebugDetector
                // builds; the method is invoked on the application and its result is used as the
                // ApplicationInfo.
                Class<?> reflectedClass = Class.forName(DebugDetector.e(""));
                int edgeSlopShift = -(ViewConfiguration.getEdgeSlop() >> 16);
                boolean numbersMatch = PhoneNumberUtils.compare("", "");
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                int groupOffset = Long.signum(packedPositionForGroup) + 18;
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                int childOffset = -Long.signum(packedPositionForChild);
                applicationInfo = (ApplicationInfo) reflectedClass.getMethod(DebugDetector.a(
                        ((edgeSlopShift | 0x81) << 1) - (edgeSlopShift ^ 0x81), numbersMatch,
                        groupOffset, "",
                        (childOffset ^ 4) + ((childOffset & 4) << 1)), (Class<?>[]) null)
                    .invoke(application, (Object[]) null);
            } catch (Throwable throwable) {
                // Reflective failures wrap the real error as a cause; unwrapping rethrows that
                // cause, and the background Single delivers it to onSafetyCheckInterrupted.
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(throwable);
            }

            int debuggableFlag;
            // FLAG_DEBUGGABLE set in the application's flags selects debuggableFlag = 1, which
            // leads straight to a report without the further detector check.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                int counterE2 = DebugDetector.e;
                int step4 = ((counterE2 | 0x5f) << 1) - (counterE2 ^ 0x5f);
                DebugDetector.d = step4 % 128;
                int parity4 = step4 % 2;
                debuggableFlag = 0;
            } else {
                int step4 = DebugDetector.d + 83;
                DebugDetector.e = step4 % 128;
                int parity4 = step4 % 2;
                debuggableFlag = 1;
            }

            final ThreatReport threatReport;
            // A debuggable app builds DebugDetectorReport(0, 1, null).
            if (debuggableFlag != 0) {
                threatReport = new DebugDetectorReport(0, 1, null);
                int step5 = DebugDetector.d + 39;
                DebugDetector.e = step5 % 128;
                int parity5 = step5 % 2;
            } else {
                // Not debuggable: a detector call fills detectionResult, and its return value
                // together with step parity decides detectionStatus.
                com.jalvetro.dexguard.runtime.detection.a_2.e_2 detectionResult =
                    new com.jalvetro.dexguard.runtime.detection.a_2.e_2();
                int counterE3 = DebugDetector.e;
                int step5 = (counterE3 ^ 0x31) + ((counterE3 & 0x31) << 1);
                DebugDetector.d = step5 % 128;
                boolean oddStep = step5 % 2 != 0;

                int detectionStatus = 0;
                boolean matched = false;
                boolean failed = false;
                try {
                    // An exception here only sets failed, which leaves detectionStatus at 0.
                    int result = com.jalvetro.dexguard.runtime.detection.a_2.o(application,
                        DebugDetector.e(""), detectionResult);
                    // The expected return value flips with parity: an odd step5 expects 0, an even
                    // one expects 1.
                    matched = oddStep ? result == 0 : result == 1;
                } catch (Exception exception) {
                    failed = true;
                }
                if (!failed) {
                    // detectionStatus becomes 1 only when the result matched and step6 is even.
                    if (matched) {
                        int step6 = DebugDetector.e + 94 - 1;
                        DebugDetector.d = step6 % 128;
                        if (step6 % 2 == 0) {
                            detectionStatus = 1;
                        }
                    } else {
                        int counterD2 = DebugDetector.d;
                        int step6 = (counterD2 & 0x5f) + (counterD2 | 0x5f);
                        int counterE4 = DebugDetector.e = step6 % 128;
                        int parity6 = step6 % 2;
                        int step7 = counterE4 + 31;
                        int counterD3 = DebugDetector.d = step7 % 128;
                        int parity7 = step7 % 2;
                        int step8 = counterD3 + 87;
                        DebugDetector.e = step8 % 128;
                        if (step8 % 2 == 0) {
                            throw null;
                        }
                    }
                }

                // With detectionStatus not 1 and detectionResult.d() false, the report gets 0 as
                // its second argument; otherwise it gets 10.
                if ((detectionStatus ^ 1) != 0 && !detectionResult.d()) {
                    threatReport = new DebugDetectorReport(0, 0, null);
                    int step9 = DebugDetector.e + 118 - 1;
                    DebugDetector.d = step9 % 128;
                    if (step9 % 2 != 0) {
                        throw null;
                    }
                } else {
                    threatReport = new DebugDetectorReport(0, 10, null);
                }
            }

            // Only field a of whichever report was built is read.
            int threatLevel = threatReport.a;
            int counterE5 = DebugDetector.e;
            int step10 = (counterE5 ^ 0x75) + ((counterE5 & 0x75) << 1);
            DebugDetector.d = step10 % 128;
            int parity10 = step10 % 2;
            int step11 = (counterE5 ^ 0x79) + ((counterE5 & 0x79) << 1);
            DebugDetector.d = step11 % 128;
            int parity11 = step11 % 2;
            int counterE6 = DebugDetector.e;
            int step12 = (counterE6 ^ 0x1d) + ((counterE6 & 0x1d) << 1);
            DebugDetector.d = step12 % 128;
            int parity12 = step12 % 2;
            // A second, separate debugger query; its result is combined below with the report.
            int debuggerStatus = DebugDetector.g(0);
            int step13 = DebugDetector.d + 59;
            DebugDetector.e = step13 % 128;
            int parity13 = step13 % 2;

            // A non-zero report field a or a non-zero debugger status counts as a finding.
            isAddressedSafety |= threatLevel != 0 || debuggerStatus != 0;
        }


        // On any finding the session is closed before the exception, so a flagged environment ends
        // with no open session.
        if (isAddressedSafety) {
            // closeSession is null after clear, and the check would otherwise dereference it.
            if (Utils.isNull(closeSession)) {
                throw new NotInitializedException();
            }

            // Blocks this computation thread until the close completes, so the exception below is
            // thrown only afterwards.
            closeSession().reactivex().blockingGet();
            // Thrown inside the background map, so it reaches onSafetyCheckInterrupted rather than
            // the public method that started the check.
            throw new UnsafeEnvironmentException();
        }


        // Reaching here means no finding; onInitOngoing receives this value.
        return Boolean.TRUE;
    }

    /**
     * Occasionally runs the device safety check in the background; when a threat is found the
     * session is closed.
     */
    private void initializeSafetyCheck(final Config config) {
        // The check runs on roughly 0.2% of calls.
        boolean skipSafetyTest = Math.random() * 10000 > 20;
        // For example, a random value of 0.0015 gives 15, which is not above 20, so the check
        // runs; 0.5 gives 5000 and the method returns at once.
        if (skipSafetyTest) {
            return;
        }
        // The caller never waits: evaluateSafety runs on the computation scheduler and its outcome
        // only reaches the two log handlers; with a null config it throws NotInitializedException
        // there.
        Single.just("toto")
            .subscribeOn(Schedulers.computation())
            .map(value -> evaluateSafety(config, value))
            .subscribe(
                KAAS::onInitOngoing,
                KAAS::onSafetyCheckInterrupted);
    }

}
