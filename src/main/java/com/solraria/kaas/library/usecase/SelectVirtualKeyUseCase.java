/*
 * Selects a virtual key for the open session and returns it in external form. buildSingle checks
 * SESSION_OPEN, reads the stored selection id and resolves the requested id. It then runs two
 * SelectVirtualKeyFunction steps, the first seeded with the stored id and the second with the
 * requested id. Errors of the first step are replaced by TRUE. The second step's result is mapped,
 * its id is saved as SELECTED_VIRTUAL_KEY_ID, and selectionStore converts it. Each private helper
 * is called only from its public static Unchecked wrapper.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.a.ResultMapper;
import com.solraria.kaas.library.a.SelectVirtualKeyFunction;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.mapper.VirtualKeyConverter;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.List;

import javax.inject.Inject;

public class SelectVirtualKeyUseCase extends UseCase<VirtualKey, SelectVirtualKeyRequest> {
    private final VirtualKeyConverter selectionStore;
    private final VirtualKeyRepository keyRepository;
    private final DisconnectVehicleUseCase keyFetcher;
    private final AppPreferences sessionState;

    @Inject
    public SelectVirtualKeyUseCase(ThreadExecutor mainScheduler,
                   AppPreferences sessionState,
                   VirtualKeyConverter selectionStore,
                   VirtualKeyRepository keyRepository,
                   DisconnectVehicleUseCase keyFetcher) {
        super(mainScheduler);
        this.sessionState = sessionState;
        this.keyRepository = keyRepository;
        this.selectionStore = selectionStore;
        this.keyFetcher = keyFetcher;
    }

    @Override
    public final String getName() {
        return "SelectVirtualKey";
    }

    @Override
    public final Single<VirtualKey> buildSingle(SelectVirtualKeyRequest o) {
        SelectVirtualKeyRequest request = o;
        // The session flag and the stored selection are both read once, when the Single is built,
        // so a selection changed before subscription is not seen.
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            return new SingleError<>(Functions.justCallable(exception));
        }

        // "0" means that no key is selected yet
        String selectedID = sessionState.getString(AppPreferences.Key.SELECTED_VIRTUAL_KEY_ID, "0");

        String virtualKeyId;
        // A full VirtualKey in the request wins over a bare id; when both are present,
        // getVirtualKeyId is not read.
        if (Utils.nonNull(request.getVirtualKey())) {
            virtualKeyId = request.getVirtualKey().getId();
        } else if (Utils.nonNull(request.getVirtualKeyId())) {
            virtualKeyId = request.getVirtualKeyId();
        } else {
            IllegalArgumentException exception = new IllegalArgumentException("No valid VirtualKey or VirtualKeyId provided");
            return new SingleError<>(Functions.justCallable(exception));
        }

        Single requestedKey = Single.just(virtualKeyId);
        Single checkedSelection = new SingleFlatMap<>(requestedKey, new SelectVirtualKeyFunction(this, selectedID, 0));
        Single selectionFallback = Single.just(Boolean.TRUE);
        // Any error of the first step, whatever its cause, is replaced by TRUE, so a failed check
        // never stops the lookup of the requested key.
        Single selection = checkedSelection.onErrorResumeNext(Functions.justFunction(selectionFallback));
        // The stored id is updated in doOnSuccess after the ResultMapper step. A lookup that fails
        // or finds no key therefore leaves the previous selection in place.
        Single selectedKey = new SingleFlatMap<>(selection, new SelectVirtualKeyFunction(this, virtualKeyId, 1))
                .map(ResultMapper.VIRTUAL_KEYS_LIST)
                .doOnSuccess(key -> updateSelectedKeyUnchecked(this, (VirtualKeyPrivate) key));
        return selectedKey.map(key -> selectionStore.toVirtualKey((VirtualKeyPrivate) key));
    }

    // Fetches the keys again when another key than the requested one is selected
    private SingleSource checkSelection(String selectedID, String virtualKeyID) throws Exception {
        // For example, stored "0", or stored "A" with request "A", gives just(true) with no
        // further work. Stored "A" with request "B" returns keyFetcher's use case built with a
        // null argument.
        if (selectedID.equals("0") || virtualKeyID.equals(selectedID)) {
            return Single.just(true);
        } else {
            return keyFetcher.buildSingle(null);
        }
    }

    private SingleSource lookupVirtualKey(String virtualKeyId, Boolean selected) throws Exception {
        return keyRepository.getVirtualKey(virtualKeyId);
    }

    private static VirtualKeyPrivate firstKey(List<VirtualKeyPrivate> virtualKeys) throws Exception {
        // An empty list is an error, not a null result; with several keys only the first is
        // returned.
        if (virtualKeys.isEmpty()) {
            throw new VirtualKeyException("The VirtualKey requested does not exists");
        }
        return virtualKeys.get(0);
    }

    private void updateSelectedKey(VirtualKeyPrivate key) throws Exception {
        // This write is the only place the class changes SELECTED_VIRTUAL_KEY_ID, and its value is
        // what buildSingle later reads as selectedID.
        sessionState.putString(AppPreferences.Key.SELECTED_VIRTUAL_KEY_ID, key.getId());
    }

    /**
     * Each wrapper calls one private method on the given use case and passes any exception,
     * checked or not, to rethrow$. rethrow$ throws it unchanged without a throws clause.
     */
    public static SingleSource lookupVirtualKeyUnchecked(SelectVirtualKeyUseCase useCase, String virtualKeyId, Boolean selected) {
        try {
            return useCase.lookupVirtualKey(virtualKeyId, selected);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static VirtualKeyPrivate firstKeyUnchecked(List virtualKeys) {
        try {
            return firstKey(virtualKeys);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static SingleSource checkSelectionUnchecked(SelectVirtualKeyUseCase useCase, String selectedID, String virtualKeyID) {
        try {
            return useCase.checkSelection(selectedID, virtualKeyID);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static void updateSelectedKeyUnchecked(SelectVirtualKeyUseCase useCase, VirtualKeyPrivate key) {
        try {
            useCase.updateSelectedKey(key);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
