/*
 * Revokes one virtual key through the repository when the SDK session is open and turns the
 * repository's outcome into the public result value. When the session is closed it returns a
 * failing Single carrying SessionClosedException and never contacts the repository. It supplies
 * only buildSingle and getName; the UseCase base class adds error recovery, logging and scheduling
 * around the returned Single.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;

import javax.inject.Inject;

public class RevokeVirtualKeyUseCase extends UseCase<RevokeVirtualKeyResult, RevokeVirtualKeyRequest> {
    private final VirtualKeyRepository virtualKeyRepository;
    private final AppPreferences sessionState;

    @Inject
    public RevokeVirtualKeyUseCase(com.solraria.kaas.library.executor.ThreadExecutor scheduler,
                                   AppPreferences sessionState,
                                   VirtualKeyRepository virtualKeyRepository,
                                   CloseSessionUseCase delegate) {
        // Passing the CloseSessionUseCase as delegate means an ApiUnauthorizedException from the
        // repository makes the base class run that delegate and map its result, in place of the
        // raw error.
        super(scheduler, delegate);
        this.sessionState = sessionState;
        this.virtualKeyRepository = virtualKeyRepository;
    }

    /**
     * Only SUCCESSFUL maps to OK; every other repository constant falls through to
     * REVOCATION_FAILED, so callers see just these two outcomes.
     */
    private static RevokeVirtualKeyResult revocationResult(VirtualKeyRevocationResult result) {
        switch (result) {
            case SUCCESSFUL:
                return RevokeVirtualKeyResult.OK;
            default:
                return RevokeVirtualKeyResult.REVOCATION_FAILED;
        }
    }

    @Override
    public final Single<RevokeVirtualKeyResult> buildSingle(RevokeVirtualKeyRequest virtualKeyRemoveRequest) {
        // The flag is read when buildSingle runs, which happens when the base class creates the
        // callable, not when the Single is later subscribed.
        if (sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            final RevokeVirtualKeyJsonRequest jsonRequest = new RevokeVirtualKeyJsonRequest.Builder(virtualKeyRemoveRequest.getId()).build();
            return virtualKeyRepository.revokeVirtualKey(jsonRequest)
                    .map(new Function<VirtualKeyRevocationResult, RevokeVirtualKeyResult>() {
                        @Override
                        public RevokeVirtualKeyResult apply(VirtualKeyRevocationResult result) throws Exception {
                            return revocationResult(result);
                        }
                    });
        } else {
            SessionClosedException e = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            // The error is returned inside a Single rather than thrown, so it travels the same
            // logging and callback path as a repository failure.
            return new SingleError<>(Functions.justCallable(e));
        }
    }

    @Override
    public final String getName() {
        return "RevokeVirtualKey";
    }
}
