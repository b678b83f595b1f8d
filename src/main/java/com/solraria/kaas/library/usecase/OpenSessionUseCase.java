/*
 * Opens the SDK session from a backend session response token. buildSingle returns SUCCESSFUL at
 * once when SESSION_OPEN is already set. Otherwise a created Single parses the token into a result
 * code paired with the decoded body, and a flatMap step passes that pair on. configureSession
 * stores the API and secret keys, configures restApi, saves the base URL and backend public key in
 * sessionState, and sets SESSION_OPEN last. Token problems are reported as result codes through
 * onSuccess, not as errors of the Single.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;

import android.util.Base64;
import android.util.Pair;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.a.DispatchFunction2;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.internal.session.SessionResponseTokenJson;
import com.solraria.kaas.library.e.SecureStore;
import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleJust;

import javax.inject.Inject;


public class OpenSessionUseCase extends UseCase<OpenSessionResult, OpenSessionUseCase.Params> {

    private final RestApi restApi;
    private final SecureStore credentialStore;
    private final AppPreferences sessionState;

    @Inject
    public OpenSessionUseCase
    (
        ThreadExecutor mainScheduler,
        AppPreferences sessionState,
        SecureStore credentialStore,
        RestApi restApi
    ) {
        super(mainScheduler);
        this.sessionState = sessionState;
        this.credentialStore = credentialStore;
        this.restApi = restApi;
    }

    @Override
    public final String getName() {
        return "OpenSession";
    }

    @Override
    public final Single<OpenSessionResult> buildSingle(Params o) {
        Params params = o;
        // The flag is read when the Single is built. While it is set, a new token is not parsed at
        // all and its contents are ignored.
        if (sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            Plop.w("Session already open, nothing to do here!");
            return Single.just(OpenSessionResult.SUCCESSFUL);
        }

        // Parsing runs only on subscribe. An exception thrown inside the create lambda, such as
        // one from a null params or token, ends as an error of the Single rather than as a result
        // code.
        return new SingleCreate<>(emitter -> parseSessionTokenUnchecked(params, emitter)).flatMap(new DispatchFunction2(this));
    }

    private static void parseSessionToken(Params params, SingleEmitter<Pair<OpenSessionResult, SessionResponseTokenJson>> emitter) throws Exception {
        String sessionToken = Params.tokenOf(params);

        // The dollar sign is escaped because an unescaped one is a regex anchor. For "1$abc",
        // parts is ["1", "abc"]. For "1" or "1$", it is ["1"], because split drops trailing empty
        // strings.
        String[] parts = sessionToken.split("\\$");
        String version = parts[0];

        // The version is checked before the length. A token with no separator, such as "abc",
        // therefore fails here with UNKNOWN_ERROR rather than INVALID_SESSION_RESPONSE_TOKEN.
        if (!"1".equals(version)) {
            Plop.e("Unsupported SessionResponseToken version! Check that you are using latest SDK version!");
            emitter.onSuccess(new Pair<>(OpenSessionResult.UNKNOWN_ERROR, null));
            return;
        }

        if (parts.length < 2) {
            Plop.e("Invalid SessionResponseToken! Please provide SessionResponseToken from the backend.");
            emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
            return;
        }

        Gson gson = new Gson();
        try {
            // Bad Base64 throws IllegalArgumentException, caught below with bad JSON.
            String sessionJson = new String(Base64.decode(parts[1], Base64.DEFAULT));
            SessionResponseTokenJson sessionData = gson.fromJson(sessionJson, SessionResponseTokenJson.class);

            // Gson returns null for empty input, as in "1$$x" where parts[1] is empty. That case
            // lands here, together with a body that lacks clearTextMessage.
            if (Utils.isNull(sessionData)
                || Utils.isNull(sessionData.clearTextMessage)) {
                Plop.e("Invalid SessionResponseToken! Please provide SessionResponseToken from the backend.");
                emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
                return;
            }

            // Only this branch carries a non-null body. Every other outcome pairs its code with
            // null, which configureSession never reads because it checks the code first.
            emitter.onSuccess(new Pair<>(OpenSessionResult.SUCCESSFUL, sessionData));

        } catch (JsonSyntaxException | IllegalArgumentException e) {
            Plop.e(e, "Could not parse the SessionResponseToken!");
            emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
        }
    }

    private SingleSource<OpenSessionResult> configureSession(Pair<OpenSessionResult, SessionResponseTokenJson> partialResult) throws Exception {
        OpenSessionResult result = partialResult.first;
        if (result.isSuccessful()) {
            SessionResponseTokenJson tokenData = partialResult.second;

            if (Utils.isNull(tokenData.clearTextMessage)) {
                return Single.just(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN);
            }

            // The url from the token is prefixed with the https scheme, and the same string goes
            // both to sessionState and to restApi.
            String baseUrl = String.format("%s%s", "https://", tokenData.clearTextMessage.url);

            credentialStore.put(SecureStore.SecureKey.API_KEY, tokenData.clearTextMessage.apiKey);
            credentialStore.put(SecureStore.SecureKey.SECRET_KEY, tokenData.clearTextMessage.secretKey);

            SessionResponseTokenJson.SessionResponseBodyJson bodyData = tokenData.clearTextMessage;
            restApi.setAuthentication(bodyData.apiKey, bodyData.secretKey);
            sessionState.putString(AppPreferences.Key.BASE_URL, baseUrl);
            restApi.baseUrl(baseUrl);
            Plop.d("SDK session configured with backend: %s", baseUrl);
            sessionState.putString(AppPreferences.Key.MIDDLEWARE_PUBLIC, tokenData.backendPublicKey);
            // SESSION_OPEN is set only after every earlier step has completed. If one of them
            // throws, the flag stays false and a later call parses the token again.
            sessionState.setTrue(AppPreferences.Key.SESSION_OPEN);

            return Single.just(OpenSessionResult.SUCCESSFUL);
        } else {
            // A failure code from parsing, such as UNKNOWN_ERROR, passes through unchanged and
            // nothing is stored.
            return new SingleJust<>(result);
        }
    }

    /**
     * Each Unchecked wrapper calls one method and lets any checked exception escape undeclared
     * through rethrow$.
     */
    public static SingleSource configureSessionUnchecked(OpenSessionUseCase openSession, Pair partialResult) {
        try {
            return openSession.configureSession(partialResult);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static void parseSessionTokenUnchecked(Params params, SingleEmitter emitter) {
        try {
            parseSessionToken(params, emitter);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Params wraps the raw token. of does not validate it, so a null or malformed token is first
     * noticed during parsing.
     */
    public final static class Params {

        private final String sessionResponseToken;

        private Params(String sessionResponseToken) {
            this.sessionResponseToken = sessionResponseToken;
        }

        public static String tokenOf(Params params) {
            return params.sessionResponseToken;
        }

        public static Params of(String sessionResponseToken) {
            return new Params(sessionResponseToken);
        }

        @Override
        public final String toString() {
            return "Params{" +
                   "sessionResponseToken='" + sessionResponseToken + '\'' +
                   '}';
        }
    }
}
