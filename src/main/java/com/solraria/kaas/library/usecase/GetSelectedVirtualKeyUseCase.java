/*
 * Emits the currently selected virtual key, converted by VirtualKeyConverter into the public
 * VirtualKey type. A closed session short-circuits to an error Single, so the key provider is
 * never queried.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.mapper.VirtualKeyConverter;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;

import javax.inject.Inject;

public class GetSelectedVirtualKeyUseCase extends UseCase<VirtualKey, Object> {

    private final VirtualKeyConverter keyStore;
    private final AppPreferences sessionState;
    private final SelectedVirtualKeyProvider selectedKeyProvider;

    @Inject
    public GetSelectedVirtualKeyUseCase
    (
        ThreadExecutor mainScheduler,
        AppPreferences sessionState,
        VirtualKeyConverter keyStore, SelectedVirtualKeyProvider selectedKeyProvider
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

        // The session flag is read when buildSingle runs, not at subscription, so closing the
        // session afterwards does not affect a Single that was already built.
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            // justCallable hands back the same exception instance to every subscriber of this
            // Single.
            return new SingleError<>(Functions.justCallable(exception));
        }

        // Errors from the provider pass through unchanged; the converter runs only on a successful
        // emission.
        return selectedKeyProvider.getSelectedVirtualKey().map(keyStore::toVirtualKey);
    }
}
