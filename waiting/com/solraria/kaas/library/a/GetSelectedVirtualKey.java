package com.solraria.kaas.library.a;

import com.solraria.kaas.library.KaasSdk;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedKeySource;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.scheduler.UseCaseScheduler;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;

import javax.inject.Inject;

public class GetSelectedVirtualKey extends UseCase<VirtualKey, Object> {

    private final VirtualKeyMapper keyStore;
    private final AppPreferences sessionState;
    private final SelectedKeySource selectedKeyProvider;

    @Inject
    public GetSelectedVirtualKey
    (
        UseCaseScheduler mainScheduler, KaasSdk sdk,
        AppPreferences sessionState,
        VirtualKeyMapper keyStore, SelectedKeySource selectedKeyProvider
    ) {
        super(mainScheduler);
        this.sessionState = sessionState;
        this.keyStore = keyStore;
        this.selectedKeyProvider = selectedKeyProvider;
    }

    @Override
    public final String getName() {
        return "GetSelectedVirtualKey";
    }

    @Override
    public final Single<VirtualKey> buildSingle(Object o) {

        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            Functions.JustValue error = new Functions.JustValue<>(exception);
            return new SingleError<>(error);
        }

        Single selectedKey = selectedKeyProvider.getSelectedKey();
        return selectedKey.m(new KeyMapperFunction(keyStore, 2));
    }
}
