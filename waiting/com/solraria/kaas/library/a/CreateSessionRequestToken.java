package com.solraria.kaas.library.a;

import com.solraria.kaas.library.LibraryState;
import com.solraria.kaas.library.UseCaseHandle;
import com.solraria.kaas.library.dependency.BaseDependencies;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

/**
 * Closes the current session and then requests a new session token. The params must be a Boolean.
 */
public class CreateSessionRequestToken extends BaseUseCase {
    private final CloseSession closeSession;
    private final SessionTokenRequest tokenRequester;

    @Inject
    public CreateSessionRequestToken(BaseDependencies baseDependencies, LibraryState libraryState, CloseSession closeSession, SessionTokenRequest tokenRequester) {
        super(baseDependencies);
        this.closeSession = closeSession;
        this.tokenRequester = tokenRequester;
    }

    @Override public final String getName() {
        return "CreateSessionRequestToken";
    }

    @Override public final UseCaseHandle execute(Object params) {
        return super.execute(params);
    }

    @Override public final UseCaseHandle schedule(Object params) {
        return super.schedule(params);
    }

    /**
     * CloseSession ignores its params, so null is passed.
     */
    @Override public final Single buildSingle(Object params) {
        Boolean pushNotification = (Boolean) params;
        return closeSession
            .buildSingle(null)
            .j(new RevokeMappers.CallbackFunction(this, pushNotification));
    }

    /**
     * The close result is ignored; the token request runs whatever it holds.
     */
    private SingleSource createSessionRequest(Boolean atachId, Boolean didClose) throws Exception {
        return tokenRequester.execute(atachId);
    }

    // Entry point for the stream callback; checked exceptions are rethrown unchanged
    public static SingleSource createSessionRequestSafe(CreateSessionRequestToken useCase, Boolean atachId, Boolean didClose) {
        try {
            return useCase.createSessionRequest(atachId, didClose);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows checked exceptions unchanged; the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
