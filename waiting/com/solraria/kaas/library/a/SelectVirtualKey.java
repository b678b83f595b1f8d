package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.Execution;
import com.solraria.kaas.library.KaasSdk;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.scheduler.UseCaseScheduler;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.List;

import javax.inject.Inject;

public class SelectVirtualKey extends UseCase {
    private final VirtualKeyMapper selectionStore;
    private final VirtualKeyRepository keyRepository;
    private final FetchVirtualKeys keyFetcher;
    private final AppPreferences sessionState;

    @Inject
    public SelectVirtualKey(UseCaseScheduler mainScheduler, KaasSdk sdk,
                   AppPreferences sessionState,
                   VirtualKeyMapper selectionStore,
                   VirtualKeyRepository keyRepository,
                   FetchVirtualKeys keyFetcher) {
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
    public final Execution executeAsync(Object o) {
        return super.executeAsync(o);
    }

    @Override
    public final Execution executeSync(Object o) {
        return super.executeSync(o);
    }

    @Override
    public final Single buildSingle(Object o) {
        SelectVirtualKeyRequest request = (SelectVirtualKeyRequest) o;
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            Functions.JustValue error = new Functions.JustValue<>(exception);
            return new SingleError<>(error);
        }

        // "0" means that no key is selected yet
        String selectedID = sessionState.getString(AppPreferences.Key.SELECTED_VIRTUAL_KEY_ID, "0");

        String virtualKeyId;
        if (Utils.nonNull(request.getVirtualKey())) {
            virtualKeyId = request.getVirtualKey().getId();
        } else if (Utils.nonNull(request.getVirtualKeyId())) {
            virtualKeyId = request.getVirtualKeyId();
        } else {
            IllegalArgumentException exception = new IllegalArgumentException("No valid VirtualKey or VirtualKeyId provided");
            Functions.JustValue error = new Functions.JustValue<>(exception);
            return new SingleError<>(error);
        }

        Single requestedKey = Single.just(virtualKeyId);
        Single checkedSelection = new SingleFlatMap<>(requestedKey, new SelectVirtualKeyFunction(this, selectedID, 0));
        Single selectionFallback = Single.just(Boolean.TRUE);
        Single selection = checkedSelection.o(new Functions.JustValue<>(selectionFallback));
        Single selectedKey = new SingleFlatMap<>(selection, new SelectVirtualKeyFunction(this, virtualKeyId, 1))
                .m(ResultMapper.VIRTUAL_KEYS_LIST)
                .h(new SelectedKeyConsumer(this));
        return selectedKey.m(new KeyMapperFunction(selectionStore, 1));
    }

    // Fetches the keys again when another key than the requested one is selected
    private SingleSource checkSelection(String selectedID, String virtualKeyID) throws Exception {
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
        if (virtualKeys.isEmpty()) {
            throw new VirtualKeyException("The VirtualKey requested does not exists");
        }
        return virtualKeys.get(0);
    }

    private void updateSelectedKey(VirtualKeyPrivate key) throws Exception {
        sessionState.putString(AppPreferences.Key.SELECTED_VIRTUAL_KEY_ID, key.getId());
    }

    public static SingleSource lookupVirtualKeyUnchecked(SelectVirtualKey useCase, String virtualKeyId, Boolean selected) {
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

    public static SingleSource checkSelectionUnchecked(SelectVirtualKey useCase, String selectedID, String virtualKeyID) {
        try {
            return useCase.checkSelection(selectedID, virtualKeyID);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static void updateSelectedKeyUnchecked(SelectVirtualKey useCase, VirtualKeyPrivate key) {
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
