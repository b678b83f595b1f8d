package com.solraria.kaas.library.a;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.LibraryState;
import com.solraria.kaas.library.dependency.BaseDependencies;
import com.solraria.kaas.library.e.SecureStore;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;

import javax.inject.Inject;

/**
 * Ends the session: clears the key, message and command caches, then resets security, session and
 * client state. It always emits true on success.
 */
public class CloseSession extends BaseUseCase<Boolean, Object> {
    private final AppPreferences sessionState;
    private final SecureStore clientState;
    private final VirtualKeyRepository virtualKeyRepository;
    private final EcuCommandRepository ecuCommandRepository;
    private final EcuMessageRepository ecuMessageRepository;
    private final SecurityController securityController;
    private final CancelSignal cancelSignal;

    @Inject
    public CloseSession(BaseDependencies baseDependencies, LibraryState libraryState, SecurityController securityController, VirtualKeyRepository virtualKeyRepository, AppPreferences sessionState,
                 SecureStore clientState,
                 EcuMessageRepository ecuMessageRepository,
                 EcuCommandRepository ecuCommandRepository, CancelSignal cancelSignal) {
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
            .o(new Functions.JustValue<>(Single.l(true)));
        // The reset runs after the cancel step, whether that step succeeded or failed.
        return new SingleFlatMap<>(single, new DispatchFunction2(this));
    }

    /**
     * The abort value is ignored. Steps run in order, and if one throws, the later resets do not
     * run and the error reaches the subscriber.
     */
    private SingleSource evictCachesAndReset(Boolean abort) throws Exception {
        virtualKeyRepository.evictAll();
        ecuMessageRepository.evictAll();
        ecuCommandRepository.evictAll();
        securityController.reset();
        sessionState.clear();
        this.clientState.clear();
        return Single.l(true);
    }

    // Entry point for the stream callback; checked exceptions are rethrown unchanged
    public static SingleSource evictCachesAndResetSafe(CloseSession useCase, Boolean abort) {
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

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
