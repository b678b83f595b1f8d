/*
 * Sends ECU commands through a store-first pipeline that can recover from failure. sendEcuCommands
 * maps the caller's commands, adds them to the store, reloads everything stored and sends that
 * whole list in one request; on success it saves the caller's mapped commands again. An
 * ApiException from the batch switches to resending each stored command alone, dropping those that
 * fail, and then clears the store. EcuMessageFunction and the static invoke helpers connect these
 * private steps to RxJava operators.
 */
package com.solraria.kaas.core.repository.data.e;


import com.solraria.kaas.core.repository.cache.EcuCommandStore;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.logging.Plop;

import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.operators.single.SingleFlatMapIterableObservable;
import io.reactivex.internal.operators.single.SingleJust;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class EcuMessageRepository implements EcuMessageService {

    private final RestApi api;
    private final EcuCommandStore store;
    private final EcuCommandPrivateDataMapper mapper;

    public EcuMessageRepository(RestApi restApi, EcuCommandStore store, EcuCommandPrivateDataMapper mapper) {
        this.api = restApi;
        this.store = store;
        this.mapper = mapper;
    }

    private static Boolean acknowledge(List encodedCommands) throws Exception {
        return Boolean.TRUE;
    }

    /**
     * The cached parameter receives the caller's original list, and network receives everything
     * the store returned after the add. An empty store gives FALSE and makes no request. Otherwise
     * the result is the server's reply, TRUE after ApiException recovery, or the error for any
     * other failure.
     */
    private SingleSource sendMergedCommands(List cached, List network) throws Exception {
        if (!network.isEmpty()) {
            Single<EcuCommandJsonRequest> asEcuCommandsMap = new SingleJust<List>(network).map(EcuMessageRepository::invokeBuildRequest);
            RestApi restApi = this.api;
            Objects.requireNonNull(restApi);
            // Saving runs only after the server accepts the batch. Because onErrorResumeNext sits
            // after doOnSuccess, errors from building the request or from the save also go to
            // handleError.
            return asEcuCommandsMap.flatMap(restApi::sendEcuCommands)
                    .doOnSuccess(result -> invokeSaveResults(this, cached, result)).onErrorResumeNext(new EcuMessageFunction(this, 1));
        }
        return Single.just(Boolean.FALSE);
    }

    private static EcuCommandJsonRequest buildRequest(List network) throws Exception {
        return new EcuCommandJsonRequest.Builder(network).build();
    }

    private void saveResults(List network, Boolean result) throws Exception {
        // Saves the caller's original commands, not the full stored list, and ignores the reply
        // value. toArray into EcuCommandPrivate[] throws ArrayStoreException if the mapper yields
        // other types.
        List encodedCommands = this.mapper.transform(network);
        this.store.saveEcuCommands((EcuCommandPrivate[]) encodedCommands.toArray(new EcuCommandPrivate[encodedCommands.size()]));
    }

    private SingleSource handleError(Throwable throwable) throws Exception {
        // Only ApiException starts the one-by-one recovery; any other error is passed on
        // unchanged.
        if (throwable instanceof ApiException) {
            Plop.w("Some ECU command messages are wrong, cleaning them...");
            // concatMap subscribes to the next send only after the previous one completes.
            // Example: with stored [A, B, C] and B rejected, A and C are sent and B is deleted.
            // The whole store is then cleared and TRUE is returned.
            Single<List<EcuCommandPrivate>> single = this.store.loadAllEcuCommands()
                    .doOnSuccess(EcuMessageRepository::invokeLogCommandCount);
            // Resend the stored commands one by one so that failing ones can be dropped
            return new SingleFlatMapIterableObservable<List<EcuCommandPrivate>, Object>(single, EcuMessageRepository::invokeAsIterable)
                    .concatMap(new EcuMessageFunction(this, 0))
                    .toList().doOnSuccess(results -> invokeDeleteEcuCommands(this, (List) results))
                    .map(results -> invokeAcknowledge((List) results));
        }
        return Single.error(throwable);
    }

    private SingleSource setEcuCommands(List network) throws Exception {
        // The array cast needs the mapper's output to hold EcuCommandPrivate items. Any commands
        // already in the store come back in the reload and are sent along with the new ones.
        this.store.addEcuCommands((EcuCommandPrivate[]) network.toArray(new EcuCommandPrivate[network.size()]));
        return this.store.loadAllEcuCommands();
    }

    @Override
    public final Single<Boolean> sendEcuCommands(List<com.solraria.kaas.core.EcuCommandPrivate> ecuCommands) {
        // A null list throws NullPointerException when this method is called, not when the Single
        // is subscribed.
        Objects.requireNonNull(ecuCommands, "item is null");
        Single single = new SingleJust(ecuCommands);
        EcuCommandPrivateDataMapper ecuCommandDataMapper = this.mapper;
        Objects.requireNonNull(ecuCommandDataMapper);
        // The steps run in order: map, then add and reload, then send. ecuCommands is passed along
        // separately so that saveResults sees the caller's list rather than the stored one.
        return single.map(list -> ecuCommandDataMapper.transform((Collection<EcuCommandPrivate>) list))
                .flatMap(new EcuMessageFunction(this, 2)).flatMap(all -> invokeMergeEcuCommands(this, ecuCommands, (List) all));
    }

    /**
     * The list argument is ignored, and every stored command is removed, including those just
     * resent successfully.
     */
    private void deleteEcuCommands(List network) throws Exception {
        this.store.clearEcuCommands();
    }

    /**
     * Absorbs one command's send failure: it logs the error, removes that command from the store,
     * and emits TRUE so that concatMap moves on to the next command.
     */
    private ObservableSource handleItemError(EcuCommandPrivate encodedCommand, Throwable throwable) throws Exception {
        Plop.w("Got Error for current ECU command: %s", throwable.getLocalizedMessage());
        this.store.deleteEcuCommand(encodedCommand);
        return Single.just(Boolean.TRUE).toObservable();
    }

    private ObservableSource sendSingleCommand(EcuCommandPrivate newItem) throws Exception {
        EcuCommandJsonRequest request = new EcuCommandJsonRequest.Builder(Arrays.asList(newItem)).build();
        return this.api.sendEcuCommands(request).toObservable()
                .onErrorResumeNext((Throwable t) -> invokeHandleItemError(this, newItem, t));
    }

    @Override
    public final void clearEcuCommands() {
        this.store.clearEcuCommands();
    }

    private static void logCommandCount(List encodedCommands) throws Exception {
        Plop.v("Got %d ECU commands to send", encodedCommands.size());
    }


    /**
     * Each invoke helper exposes one private step as a static call for function objects and method
     * references. Checked exceptions pass through unchanged via rethrow.
     */
    public static ObservableSource invokeSendCommand(EcuMessageRepository command, EcuCommandPrivate newItem) {
        try {
            return command.sendSingleCommand(newItem);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static SingleSource invokeSetEcuCommands(EcuMessageRepository command, List network) {
        try {
            return command.setEcuCommands(network);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static EcuCommandJsonRequest invokeBuildRequest(List network) {
        try {
            return buildRequest(network);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static void invokeLogCommandCount(List encodedCommands) {
        try {
            logCommandCount(encodedCommands);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static SingleSource invokeHandleError(EcuMessageRepository command, Throwable throwable) {
        try {
            return command.handleError(throwable);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static void invokeSaveResults(EcuMessageRepository command, List a, Boolean b) {
        try {
            command.saveResults(a, b);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static Iterable invokeAsIterable(List a) {
        try {
            return asIterable(a);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static Iterable asIterable(List network) throws Exception {
        return network;
    }

    public static ObservableSource invokeHandleItemError(EcuMessageRepository command, EcuCommandPrivate encodedCommand, Throwable throwable) {
        try {
            return command.handleItemError(encodedCommand, throwable);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static SingleSource invokeMergeEcuCommands(EcuMessageRepository command, List a, List b) {
        try {
            return command.sendMergedCommands(a, b);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static Boolean invokeAcknowledge(List encodedCommands) {
        try {
            return acknowledge(encodedCommands);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static void invokeDeleteEcuCommands(EcuMessageRepository command, List a) {
        try {
            command.deleteEcuCommands(a);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is erased and never checked, so the original throwable propagates as it
        // is; the RuntimeException return type only lets callers write throw.
        throw (T) th;
    }

}
