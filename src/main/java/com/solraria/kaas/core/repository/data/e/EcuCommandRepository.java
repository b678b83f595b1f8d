/*
 * Reconciles the server's ECU message list with the local cache. fetchEcuCommands zips one server
 * request with the first cached list for a device and merges them through EcuCommandMergeFunction.
 * It then switches to the cache's publisher for that device and shares it with ReplayingShare, so
 * late subscribers get the last value. fetchEcuCommandsForDevices does the same zip and merge
 * across devices but returns the merged list itself. Observing and clearing throw
 * UnsupportedOperationException.
 */
package com.solraria.kaas.core.repository.data.e;


import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.net.RestApi;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Publisher;

public final class EcuCommandRepository implements EcuCommandSource {

    private final RestApi api;
    private final EcuCommandCache cache;

    public EcuCommandRepository(RestApi api, EcuCommandCache cache) {
        this.api = api;
        this.cache = cache;
    }

    /**
     * The merged list is ignored; subscribers receive whatever the cache publishes for this device
     * id.
     */
    private Publisher loadEcuCommandsFor(String deviceId, List devices) throws Exception {
        return cache.loadEcuCommands(deviceId);
    }

    @Override
    public final Flowable<List<EcuMessagePrivate>> observeEcuCommands() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Flowable<List<EcuMessagePrivate>> fetchEcuCommands(String deviceId) {
        // Both sides must succeed before the merge runs, and firstOrError fails the chain if the
        // cache completes without emitting.
        return Single.zip(this.api.getEcuMessages(deviceId), this.cache.loadEcuCommands(deviceId).firstOrError(),
                        new EcuCommandMergeFunction(this, 1))
                .toFlowable()
                .flatMap(devices -> invokeLoadPublisher(this, deviceId, (List) devices))
                .compose(ReplayingShare.instance());
    }

    /**
     * Cached messages with no matching encoded message in the network list are deleted from the
     * cache, and the network list is saved to it (as NetworkVirtualKeyRepository does for keys). The
     * network list is returned unchanged.
     */
    private List mergeEcuCommands(List network, List cached) throws Exception {
        List ecuCommands = new ArrayList();
        EcuMessagePrivate ecuCommand;
        Iterator iterator = cached.iterator();
        while (iterator.hasNext()) {
            ecuCommand = (EcuMessagePrivate) iterator.next();
            boolean found = false;
            // Matching compares encoded messages only. Example: cached {A, B} with network {B, C}
            // leaves A to delete, and then B and C are saved.
            for (Object object : network) {
                if (((EcuMessagePrivate) object).getEncodedMessage().equals(ecuCommand.getEncodedMessage())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ecuCommands.add(ecuCommand);
            }
        }
        // Deleting is skipped when every cached message also appears in the network list, or when
        // nothing was cached.
        if (!ecuCommands.isEmpty()) {
            this.cache.deleteEcuCommands(ecuCommands);
        }
        if (network != null) {
            this.cache.saveEcuCommands(network);
        }
        return network;
    }

    @Override
    public final Single<List<EcuMessagePrivate>> fetchEcuCommandsForDevices(List<String> devices) {
        // The cache side here is every cached command, so the server list is compared against all
        // of them rather than a per-device subset.
        return Single.zip(this.api.getEcuMessages(devices), this.cache.observeAllEcuCommands().firstOrError(), new EcuCommandMergeFunction(this, 0));
    }

    @Override
    public final void clearEcuCommands() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }


    /**
     * These bridges let function objects and lambdas call private methods that declare Exception.
     * Whatever those methods throw escapes unchecked and unwrapped.
     */
    public static Publisher invokeLoadPublisher(EcuCommandRepository command, String a, List b) {
        try {
            return command.loadEcuCommandsFor(a, b);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static List invokeMergeEcuCommands(EcuCommandRepository command, List a, List b) {
        try {
            return command.mergeEcuCommands(a, b);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
