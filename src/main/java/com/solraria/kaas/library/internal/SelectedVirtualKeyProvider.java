/*
 * Resolves the selected virtual key. It reads the stored key id from preferences and fails at once
 * when the id is the "0" default. Otherwise it loads the key from the repository and takes the
 * first element of the result. Any failure in that load becomes a VirtualKeyException. The static
 * helpers run the private bodies and pass on whatever they throw unchanged.
 */
package com.solraria.kaas.library.internal;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;

import java.util.List;

import javax.inject.Inject;

public final class SelectedVirtualKeyProvider {

    private final AppPreferences storage;
    private final VirtualKeyRepository repository;

    @Inject
    public SelectedVirtualKeyProvider(AppPreferences storage, VirtualKeyRepository repository) {
        this.storage = storage;
        this.repository = repository;
    }

    public final Single<VirtualKeyPrivate> getSelectedVirtualKey() {
        // "0" is both the default and the marker for no selection, so a missing preference and a
        // stored "0" are handled the same way.
        String virtualKeyId = storage.getString(AppPreferences.Key.SELECTED_VIRTUAL_KEY_ID, "0");
        if (virtualKeyId.equals("0")) {
            NoSelectedVirtualKeyException exception = new NoSelectedVirtualKeyException("Select one `VirtualKey` using `KaaS#selectVirtualKey()` first");
            // The error is returned inside the Single rather than thrown, so callers only see it
            // when they subscribe.
            return new SingleError<>(Functions.justCallable(exception));
        } else {
            // An empty list makes get(0) in firstKey throw IndexOutOfBoundsException. That error,
            // like any repository error, reaches onMissingKey and is replaced by the
            // VirtualKeyException.
            return repository.getVirtualKey(virtualKeyId)
                    .map(SelectedVirtualKeyProvider::firstKey)
                    .onErrorResumeNext(SelectedVirtualKeyProvider::onMissingKey);
        }
    }

    private static SingleSource missingKey(Throwable e) throws Exception {
        // The incoming throwable is not used, so the emitted error does not carry the original
        // cause.
        throw new VirtualKeyException("Selected VirtualKey no longer exists");
    }

    private static VirtualKeyPrivate extractFirst(List response) throws Exception {
        // An element that is not a VirtualKeyPrivate fails here with ClassCastException, which
        // also ends up in onMissingKey.
        return (VirtualKeyPrivate) response.get(0);
    }

    public static SingleSource onMissingKey(Throwable e) {
        try {
            return missingKey(e);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static VirtualKeyPrivate firstKey(List list) {
        try {
            return extractFirst(list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws a checked exception without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write "throw rethrow(...)"; the method
        // never returns.
        throw (T) thrown;
    }
}
