package com.solraria.kaas.core.repository.data.e;

import rx.functions.CallbackFunction;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.entity.EcuCommand;
import com.solraria.kaas.core.repository.net.RestApi;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Publisher;

/**
 * Command source that combines the REST API with the local EcuCommandCache. Observing and clearing
 * are not supported and always throw.
 */
public final class EcuCommandRepository implements EcuCommandSource {

    private final RestApi api;
    private final EcuCommandCache cache;

    public EcuCommandRepository(RestApi api, EcuCommandCache cache) {
        this.api = api;
        this.cache = cache;
    }

    /**
     * The device list is ignored; only the cache lookup by device id is used.
     */
    private Publisher loadEcuCommandsFor(String deviceId, List devices) throws Exception {
        return cache.loadEcuCommands(deviceId);
    }

    @Override
    public final Flowable<List<EcuCommand>> observeEcuCommands() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    /**
     * The merge function is built with index 1, but EcuCommandMergeFunction sends every index to
     * mergeEcuCommands.
     */
    @Override
    public final Flowable<List<EcuCommand>> fetchEcuCommands(String deviceId) {
        return Single.y(this.api.getEcuMessages(deviceId), this.cache.loadEcuCommands(deviceId).m(),
                        new EcuCommandMergeFunction(this, 1))
                .w()
                .n(new CallbackFunction(this, deviceId))
                .e(ReplayingShare.b);
    }

    /**
     * Cached commands with no matching encoded command in the network list are saved back to the
     * cache. The network list is then deleted from the cache and returned unchanged.
     */
    private List mergeEcuCommands(List network, List cached) throws Exception {
        List ecuCommands = new ArrayList();
        EcuCommand ecuCommand;
        Iterator iterator = cached.iterator();
        while (iterator.hasNext()) {
            ecuCommand = (EcuCommand) iterator.next();
            boolean found = false;
            for (Object object : network) {
                if (((EcuCommand) object).getEncodedCommand() == ecuCommand.getEncodedCommand()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ecuCommands.add(ecuCommand);
            }
        }
        // Saving is skipped when every cached command also appears in the network list, or when
        // nothing was cached.
        if (!ecuCommands.isEmpty()) {
            this.cache.saveEcuCommands(ecuCommands);
        }
        if (network != null) {
            this.cache.deleteEcuCommands(network);
        }
        return network;
    }

    @Override
    public final Single<List<EcuCommand>> fetchEcuCommandsForDevices(List<String> devices) {
        return Single.y(this.api.getEcuMessages(devices), this.cache.observeAllEcuCommands().m(), new EcuCommandMergeFunction(this, 0));
    }

    @Override
    public final void clearEcuCommands() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }


    /**
     * Static bridges let the function objects reach private methods, and checked exceptions are
     * passed on unwrapped through rethrow.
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
