/*
 * Ends an SDK session by first disconnecting the selected vehicle through
 * DisconnectVehicleUseCase, then evicting the virtual-key, ECU-message and ECU-command caches,
 * resetting the security controller and clearing both preference stores. The disconnect step
 * decides when the clear-out runs, not whether it runs, because its error is replaced by true. The
 * Single therefore emits true unless a clear-out step itself fails.
 * CreateSessionRequestTokenUseCase runs this use case before it asks for a new token.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.a.DispatchFunction2;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.e.SecureStore;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;

import javax.inject.Inject;

public class CloseSessionUseCase extends UseCase<Boolean, Object> {
    private final AppPreferences sessionState;
    private final SecureStore clientState;
    private final VirtualKeyRepository virtualKeyRepository;
    private final EcuCommandRepository ecuCommandRepository;
    private final EcuMessageRepository ecuMessageRepository;
    private final SecurityController securityController;
    private final DisconnectVehicleUseCase cancelSignal;

    @Inject
    public CloseSessionUseCase(ThreadExecutor baseDependencies, SecurityController securityController, VirtualKeyRepository virtualKeyRepository, AppPreferences sessionState,
                 SecureStore clientState,
                 EcuMessageRepository ecuMessageRepository,
                 EcuCommandRepository ecuCommandRepository, DisconnectVehicleUseCase cancelSignal) {
        super(baseDependencies);
        this.securityController = securityController;
        this.virtualKeyRepository = virtualKeyRepository;
        this.sessionState = sessionState;
        this.clientState = clientState;
        this.ecuMessageRepository = ecuMessageRepository;
        this.ecuCommandRepository = ecuCommandRepository;
        this.cancelSignal = cancelSignal;
    }

    @Override
    public final Single<Boolean> buildSingle(Object params) {
        // An error of the cancel step is ignored; the caches are cleared anyway
        Single single = cancelSignal
            .buildSingle(null)
            .onErrorResumeNext(Functions.justFunction(Single.just(true)));
        // Closing a session that is already closed still clears everything. In that case
        // DisconnectVehicleUseCase fails with SessionClosedException, the error is turned into
        // true above, and the flat-map step then runs.
        return new SingleFlatMap<>(single, new DispatchFunction2(this));
    }

    /**
     * Clears in a fixed order and emits true whenever it gets to the end. The abort value from the
     * disconnect step does not change what is cleared. If one step throws, the steps after it are
     * skipped and the exception becomes the stream's error.
     */
    private SingleSource evictCachesAndReset(Boolean abort) throws Exception {
        virtualKeyRepository.evictAll();
        ecuMessageRepository.evictAll();
        ecuCommandRepository.evictAll();
        securityController.reset();
        sessionState.clear();
        this.clientState.clear();
        return Single.just(true);
    }

    // Entry point for the stream callback; checked exceptions are rethrown unchanged
    public static SingleSource evictCachesAndResetSafe(CloseSessionUseCase useCase, Boolean abort) {
        try {
            return useCase.evictCachesAndReset(abort);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getName() {
        return "CloseSession";
    }

    /**
     * The cast to the inferred type parameter is unchecked and erased, so the original Throwable
     * leaves unwrapped while the compiler sees no checked exception. The RuntimeException return
     * type only lets callers write throw sneakyThrow(...), so the compiler knows the branch ends
     * there.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
