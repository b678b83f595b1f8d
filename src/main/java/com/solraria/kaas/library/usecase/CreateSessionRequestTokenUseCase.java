/*
 * Starts a new session request by first running CloseSessionUseCase, which disconnects and clears
 * the cached session data, and only then asking GetSessionRequestTokenUseCase for a token. The
 * Boolean parameter is passed on to the token request unchanged.
 */
package com.solraria.kaas.library.usecase;


import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.SessionRequest;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

public class CreateSessionRequestTokenUseCase extends UseCase<SessionRequest, Boolean> {
    private final CloseSessionUseCase closeSession;
    private final GetSessionRequestTokenUseCase tokenRequester;

    @Inject
    public CreateSessionRequestTokenUseCase(ThreadExecutor baseDependencies, CloseSessionUseCase closeSession, GetSessionRequestTokenUseCase tokenRequester) {
        super(baseDependencies);
        this.closeSession = closeSession;
        this.tokenRequester = tokenRequester;
    }

    @Override public final String getName() {
        return "CreateSessionRequestToken";
    }

    /**
     * The close result is not looked at. The close step swallows its own disconnect error, so this
     * chain fails only when the clear-out or the token request fails.
     */
    @Override public final Single<SessionRequest> buildSingle(Boolean params) {
        Boolean pushNotification = params;
        return closeSession
            .buildSingle(null)
            .flatMap(didClose -> createSessionRequest(pushNotification, didClose));
    }

    private SingleSource<SessionRequest> createSessionRequest(Boolean atachId, Boolean didClose) throws Exception {
        return tokenRequester.buildSingle(atachId);
    }

    // Entry point for the stream callback; checked exceptions are rethrown unchanged
    public static SingleSource createSessionRequestSafe(CreateSessionRequestTokenUseCase useCase, Boolean atachId, Boolean didClose) {
        try {
            return useCase.createSessionRequest(atachId, didClose);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * This is the same unchecked rethrow as in the other use cases: the original exception passes
     * through unwrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
