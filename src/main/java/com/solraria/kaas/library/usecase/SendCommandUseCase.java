/*
 * Sends one vehicle command over the transport that suits the selected virtual key's module type.
 * buildSingle fails at once with SessionClosedException while the session flag is off. Otherwise
 * it turns the command into a one-byte payload, resolves the selected key, then builds a fresh
 * transport for that key and runs it with the caller's timeout. SAE keys and module types without
 * a case end in an UnsupportedOperationException error. Successful runs log their elapsed time.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * A use case - send actions to a vehicle.
 * <p>
 * Car actions {@link Command}
 */
public class SendCommandUseCase extends UseCase<CommandResult, SendCommandUseCase.Params> {

    private final AppPreferences sessionState;
    private final com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeySource;
    private final SecurityController securityController;

    @Inject
    public SendCommandUseCase(
            com.solraria.kaas.library.executor.ThreadExecutor executor,
            AppPreferences sessionState,
            com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeySource,
            SecurityController securityController) {

        super(executor);

        this.sessionState = sessionState;
        this.virtualKeySource = virtualKeySource;
        this.securityController = securityController;
    }

    @Override
    public final Single<CommandResult> buildSingle(Params params) {

        // Checked when the Single is built, so a closed session returns this error without
        // subscribing to the key source.
        if (!this.sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        final AtomicReference<DateTime> startTime = new AtomicReference<>();
        final Single<VirtualKeyPrivate> virtualKey = this.virtualKeySource.getSelectedVirtualKey();
        final int timeout = Params.timeout(params);
        // The command is read eagerly here, so a Params with a null command throws from
        // buildSingle itself instead of erroring the Single. Every subscription sends this same
        // one-byte array.
        final byte[] commandValue = new byte[]{Params.command(params).getValue()};

        return virtualKey
                .flatMap(vk -> {
                    // A new transport is built on each key emission, and the RABBIT and RCK_2
                    // transports share this use case's securityController.
                    final com.solraria.kaas.library.internal.e.CommandTransport bleClientDispatcher;

                    // pick the command sender matching the module type of the shared device
                    switch (vk.getSharedDeviceModuleType()) {
                        case RABBIT:
                            bleClientDispatcher = new com.solraria.kaas.library.internal.e.TlsCommandTransport(securityController);
                            break;
                        case SAE:
                            // Exceptions thrown inside the flatMap function surface as the
                            // Single's error, not as exceptions from buildSingle. A null module
                            // type likewise makes the enum switch throw a NullPointerException,
                            // which becomes the error.
                            throw new UnsupportedOperationException("SAE not supported");
                        case RCK:
                            bleClientDispatcher = new com.solraria.kaas.library.internal.e.ImmediateSuccessTransport();
                            break;
                        case RCK_2:
                            bleClientDispatcher = new com.solraria.kaas.library.internal.e.SecureChannelCommandTransport(securityController);
                            break;
                        case MOUSE:
                            bleClientDispatcher = new com.solraria.kaas.library.internal.e.SuccessCommandTransport();
                            break;
                        default:
                            throw new UnsupportedOperationException("Missing implementation");
                    }

                    // The timeout is passed as a bare int, so its unit is set by whichever
                    // transport runs it.
                    return bleClientDispatcher.execute(
                            timeout,
                            commandValue);
                })
                .doOnSubscribe(disposable -> recordStart(startTime))
                .doOnSuccess(result -> logElapsed(startTime, result));
    }

    @Override
    public final String getName() {
        return "SendCommand";
    }

    private static void recordStart(AtomicReference<DateTime> startTime) throws Exception {
        startTime.set(DateTime.now());
    }

    /**
     * Runs only on success, so failed commands, including the unsupported module types, are not
     * timed. The measured span includes resolving the key.
     */
    private static void logElapsed(AtomicReference<DateTime> startTime, CommandResult result) throws Exception {
        final DateTime stopTime = DateTime.now();
        final String intervalTime = Utils.parseToIntervalTime(startTime.get(), stopTime);
        Plop.d("[SPEED] [SEND COMMAND] [%s]", intervalTime);
    }

    /**
     * Built only through of. toString calls command.toString(), so the command must not be null
     * there either.
     */
    public static final class Params {

        private final Command command;
        private final int timeout;

        private Params(Command command, int timeout) {
            this.command = command;
            this.timeout = timeout;
        }

        public static int timeout(Params params) {
            return params.timeout;
        }

        public static Command command(Params params) {
            return params.command;
        }

        public static Params of(Command action, int timeout) {
            return new Params(action, timeout);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Params{");
            sb.append("timeout=").append(timeout);
            sb.append(", command=").append(command.toString());
            sb.append('}');
            return sb.toString();
        }
    }
}
