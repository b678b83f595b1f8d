/*
 * Relays ECU commands from a connected device to a backend repository. subscribe watches device
 * notifications and requests the matching resource for each one. Each successful response becomes
 * a base64 command tagged with the key's shared device id. Commands are gathered into timed
 * batches, and every non-empty batch goes to the repository. One pipeline is held in subscription:
 * a new subscribe replaces it and dispose ends it. The public static methods run the private ones
 * and pass their exceptions on unchanged.
 */
package com.solraria.kaas.library.internal.ecu;

import com.solraria.kaas.ble.Utils;

import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableEmpty;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public final class EcuCommandForwarder {

    private final EcuCommandRepository ecuCommandRepository;
    /**
     * Null until the first subscribe. It is replaced by subscribe and ended by dispose.
     */
    private Disposable subscription;

    @Inject
    public EcuCommandForwarder(EcuCommandRepository ecuCommandRepository) {
        this.ecuCommandRepository = ecuCommandRepository;
    }

    public final void subscribe(TransferService transferService,
                                VirtualKeyPrivate virtualKey) {
        // Ending the earlier pipeline first means a repeated subscribe replaces the forwarding
        // instead of running it twice.
        if (Utils.nonNull(subscription) && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // Each notification is turned into a GET request, and flatMap sends these concurrently. A
        // failed send becomes an empty stream in logWarningEmpty, so it drops that one response
        // without ending the pipeline.
        Flowable<Response> responses = transferService
                .observeResource(new Notification.Builder("se\\/get\\/[1-9]+").build())
                .map(response -> buildResourceRequest(virtualKey, response))
                .flatMap(request -> (Publisher<Response>) sendRequest(transferService, request))
                .subscribeOn(Schedulers.io());
        // One computation scheduler serves both observeOn and the batch timer below.
        Scheduler scheduler = Schedulers.computation();
        Flowable<EcuCommandPrivate> commands = responses
                .observeOn(scheduler)
                .filter(EcuCommandForwarder::isResponseSuccessful)
                .map(response -> toEcuCommand(virtualKey, response));
        TimeUnit unit = TimeUnit.SECONDS;
        // Both checks pass for these constant arguments and do not change the batching.
        Objects.requireNonNull(unit, "unit is null");
        ObjectHelper.verifyPositive(Integer.MAX_VALUE, "count");
        // Commands are collected in 10 second batches before being sent
        subscription = commands.buffer(10L, 10L, unit, scheduler)
                .flatMap(this::sendEcuCommands)
                .subscribe(EcuCommandForwarder::checkSendResult, EcuCommandForwarder::logError);
    }

    /**
     * The command holds only the shared device id and the raw response bytes in base64. NO_WRAP
     * keeps it on one line; for example, bytes {1, 2, 3} become "AQID".
     */
    private static EcuCommandPrivate toEcuCommand(VirtualKeyPrivate virtualKey, Response response) throws Exception {
        EcuCommandPrivate ecuCommand = new EcuCommandPrivate();
        ecuCommand.setSharedDeviceId(virtualKey.getSharedDeviceId());
        ecuCommand.setEncodedCommand(Base64.encodeToString(response.getContent(), Base64.NO_WRAP));
        return ecuCommand;
    }

    private static Request buildResourceRequest(VirtualKeyPrivate virtualKey, Response response) throws Exception {
        // RCK_2 modules fetch the exact resource named in the notification, such as "se/get/3".
        // Every other module type always fetches "se/get". Either way the request times out after
        // 5 seconds.
        URI resource = virtualKey.getSharedDeviceModuleType() == ModuleType.RCK_2
                ? URI.create(response.getResource())
                : URI.create("se/get");
        return new Request.Builder(resource).get().timeout(5, TimeUnit.SECONDS).build();
    }

    private static Publisher sendRequest(TransferService transferService, Request request) throws Exception {
        // A send error is logged as a warning and turned into an empty stream, so the outer
        // flatMap keeps going.
        return transferService.send(request)
                .toFlowable()
                .onErrorResumeNext(EcuCommandForwarder::logWarningEmpty);
    }

    private static void logError(Throwable e) throws Exception {
        // Used as the terminal error handler. After it runs the pipeline has ended, and only a new
        // subscribe restarts forwarding.
        Plop.e(e);
    }

    private static void logSendResult(Boolean value) throws Exception {
        if (value) {
            Plop.i("Ecu commands was successfully sent to Keycore");
        } else {
            Plop.w("Ecu commands was not successfully sent to Keycore");
        }
    }

    private Publisher<Boolean> sendEcuCommands(List<EcuCommandPrivate> commands) throws Exception {
        // Timed buffers close every 10 seconds even when nothing arrived, so empty batches are
        // normal. They skip the repository and just emit true.
        if (!commands.isEmpty()) {
            Plop.d("Sending %d ecu commands to Keycore...", commands.size());
            // The repository's Boolean result is only logged; checkSendResult ignores it.
            return ecuCommandRepository.sendEcuCommands(commands)
                    .toFlowable()
                    .doOnNext(EcuCommandForwarder::logSendResult);
        } else {
            return Flowable.just(true);
        }
    }

    private static Publisher logWarningEmpty(Throwable throwable) throws Exception {
        Plop.w(throwable);
        return FlowableEmpty.INSTANCE;
    }

    private static boolean isResponseSuccessful(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    // The send result is ignored here.
    private static void checkSendResult(Boolean sendResult) throws Exception {
    }

    public final void dispose() {
        // Does nothing when subscribe was never called or the pipeline is already disposed.
        if (!Utils.nonNull(subscription)) {
            return;
        }
        if (!subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * These static wrappers let the private bodies, which declare Exception, be called as plain
     * methods. Any exception they throw is rethrown as it is.
     */
    public static Publisher send(TransferService transferService, Request request) {
        try {
            return sendRequest(transferService, request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Publisher emptyOnError(Throwable e) {
        try {
            return logWarningEmpty(e);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Publisher sendCommands(EcuCommandForwarder forwarder, List list) {
        try {
            return forwarder.sendEcuCommands(list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void ignoreResult(Boolean value) {
        try {
            checkSendResult(value);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static EcuCommandPrivate createEcuCommand(VirtualKeyPrivate virtualKey, Response response) {
        try {
            return toEcuCommand(virtualKey, response);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void logResult(Boolean value) {
        try {
            logSendResult(value);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Request createResourceRequest(VirtualKeyPrivate virtualKey, Response response) {
        try {
            return buildResourceRequest(virtualKey, response);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void onError(Throwable e) {
        try {
            logError(e);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean isSuccessful(Response response) {
        try {
            return isResponseSuccessful(response);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws a checked exception without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the caught throwable is thrown without wrapping. The
        // declared return type only serves "throw rethrow(...)" at call sites.
        throw (T) thrown;
    }
}
