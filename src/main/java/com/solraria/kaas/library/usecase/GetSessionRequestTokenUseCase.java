/*
 * Builds the session request token that is sent to open a session. A single chain initialises the
 * security provider, starts a fresh SessionTokenBuilder, fills it with the online public key,
 * optionally the offline public key, and the push token, then serialises it into a SessionRequest.
 * Steps run strictly in that order because each flatMap waits for the previous Single.
 * Authentication and lock-screen failures anywhere in the chain go through
 * AuthenticationErrorHandler, which resubscribes the whole chain. A retry therefore re-runs
 * initProvider and starts from an empty builder.
 */
package com.solraria.kaas.library.usecase;

import android.os.Build;
import android.util.Base64;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.a.AuthenticationErrorHandler;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.session.SessionRequestTokenJson;
import com.solraria.kaas.library.push.PushController;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.util.Objects;

import javax.inject.Inject;

public class GetSessionRequestTokenUseCase extends UseCase<SessionRequest, Boolean> {
  
  private final PushController pushController;
  private final SecurityController securityController;
  /**
   * Taken from KAAS.shared when the use case is constructed, not injected; if it is null,
   * AuthenticationErrorHandler lets every error end the request.
   */
  private final UserAuthenticationController userAuthenticationController;
  
  @Inject
  public GetSessionRequestTokenUseCase(ThreadExecutor dispatcher,
      PushController pushController, SecurityController securityController) {
    super(dispatcher);
    this.pushController = pushController;
    this.securityController = securityController;
    this.userAuthenticationController = KAAS.shared.getUserAuthenticationController();
  }
  
  @Override
  public final String getName() {
    return "GetSessionToken";
  }
  
  @Override
  public final Single<SessionRequest> buildSingle(Boolean o) {
    // The argument must be non-null: it is unboxed into shouldUploadPublicKey in
    // requestSessionRequest.
    return requestSessionRequest(o);
  }
  
  public final Single<SessionRequest> requestSessionRequest(Boolean requestOnlinePublicKey) {
    Single<SessionTokenBuilder> single = this.securityController.initProvider(requestOnlinePublicKey)
        .map(initResult -> ensureKeystoreReady(initResult));
    // Copied into locals so the lambdas below capture effectively final values.
    SecurityController securityController = this.securityController;
    Single<SessionTokenBuilder> withPublicKey = single.flatMap(token -> attachOnlinePublicKey(securityController, token));
    // Controls whether attachPublicKeyIfNeeded fetches the offline key via getPublicKey(false);
    // the online key above is always fetched with getPublicKey(true).
    boolean shouldUploadPublicKey = requestOnlinePublicKey;
    Single<SessionTokenBuilder> withRequestedKey = withPublicKey.flatMap(token ->
        attachPublicKeyIfNeeded(shouldUploadPublicKey, securityController, token));
    Single<SessionTokenBuilder> withPushToken = withRequestedKey.flatMap(token -> attachPushToken(token));
    
    /*
     * Asks the user to authenticate or to set up a secure lock screen
     * when the security controller requires it.
     */
    return withPushToken
        .retryWhen(new AuthenticationErrorHandler(this.userAuthenticationController))
        .map(SessionTokenBuilder::toSessionRequest);
  }
  
  private SessionTokenBuilder ensureKeystoreReady(SecurityController.InitResult initResult)
      throws Exception {
    // A failed provider init becomes a KeyStoreException, which AuthenticationErrorHandler does
    // not match, so the whole request fails without a retry.
    if (!initResult.isSuccessful()) {
      throw new KeyStoreException("Keystore not initialized");
    }
    return new SessionTokenBuilder();
  }
  
  private SingleSource<SessionTokenBuilder> attachPushToken(SessionTokenBuilder token) throws Exception {
    // When push is disabled the builder passes on with pushProviderToken left null, which a
    // default Gson omits from the JSON.
    if (pushController.isEnabled()) {
      return pushController.getPushToken()
          .flatMap(pushProviderToken -> emitWithPushToken(token, pushProviderToken));
    }
    Objects.requireNonNull(token, "item is null");
    return Single.just(token);
  }
  
  private static SingleSource<SessionTokenBuilder> emitWithPushToken(SessionTokenBuilder token, String pushProviderToken)
      throws Exception {
    SessionTokenBuilder.setPushProviderToken(token, pushProviderToken);
    Objects.requireNonNull(token, "item is null");
    return Single.just(token);
  }
  
  private static SessionTokenBuilder withOfflinePublicKey(SessionTokenBuilder token,
      String offlinePublicKey) throws Exception {
    SessionTokenBuilder.setOfflinePublicKey(token, offlinePublicKey);
    return token;
  }
  
  private static SessionTokenBuilder withOnlinePublicKey(SessionTokenBuilder token,
      String onlinePublicKey) throws Exception {
    SessionTokenBuilder.setOnlinePublicKey(token, onlinePublicKey);
    return token;
  }
  
  private static SingleSource<SessionTokenBuilder> attachOnlinePublicKey(SecurityController securityController,
      SessionTokenBuilder token)
      throws Exception {
    return securityController.getPublicKey(true)
        .map(onlinePublicKey -> withOnlinePublicKey(token, onlinePublicKey));
  }
  
  private static SingleSource<SessionTokenBuilder> attachPublicKeyIfNeeded(boolean shouldUploadPublicKey,
      SecurityController securityController, SessionTokenBuilder token) throws Exception {
    // Without the flag the builder keeps its initial empty-string offline key.
    if (!shouldUploadPublicKey) {
      Objects.requireNonNull(token, "item is null");
      return Single.just(token);
    }
    return securityController.getPublicKey(false)
        .map(offlinePublicKey -> withOfflinePublicKey(token, offlinePublicKey));
  }
  
  /**
   * Static wrappers like this one let callers without a throws clause invoke the private steps;
   * checked exceptions propagate unchanged through rethrow.
   */
  public static SingleSource callAttachOnlinePublicKey(SecurityController securityController,
      SessionTokenBuilder token) {
    try {
      return attachOnlinePublicKey(securityController, token);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SessionTokenBuilder callWithOfflinePublicKey(SessionTokenBuilder token,
      String offlinePublicKey) {
    try {
      return withOfflinePublicKey(token, offlinePublicKey);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SingleSource callAttachPushToken(GetSessionRequestTokenUseCase useCase,
      SessionTokenBuilder token) {
    try {
      return useCase.attachPushToken(token);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SessionTokenBuilder callWithOnlinePublicKey(SessionTokenBuilder token,
      String onlinePublicKey) {
    try {
      return withOnlinePublicKey(token, onlinePublicKey);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SessionTokenBuilder callEnsureKeystoreReady(GetSessionRequestTokenUseCase useCase,
      SecurityController.InitResult initResult) {
    try {
      return useCase.ensureKeystoreReady(initResult);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SingleSource callEmitWithPushToken(SessionTokenBuilder token,
      String pushProviderToken) {
    try {
      return emitWithPushToken(token, pushProviderToken);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  /**
   * Mutable holder filled in step by step by the chain. Each instance belongs to one subscription
   * of the chain, since ensureKeystoreReady creates it.
   */
  public static final class SessionTokenBuilder {
    
    private String offlinePublicKey;
    private String onlinePublicKey;
    private String pushProviderToken;
    
    /**
     * offlinePublicKey starts as an empty string so it is always serialised, unlike the other two
     * fields, which stay null until set.
     */
    private SessionTokenBuilder() {
      offlinePublicKey = "";
    }
    
    /**
     * Static setters return the stored value, not the builder, which is why the callers return the
     * token themselves.
     */
    public static String setOnlinePublicKey(SessionTokenBuilder sessionTokenBuilder,
        String onlinePublicKey) {
      sessionTokenBuilder.onlinePublicKey = onlinePublicKey;
      return onlinePublicKey;
    }
    
    public static String setOfflinePublicKey(SessionTokenBuilder sessionTokenBuilder,
        String offlinePublicKey) {
      sessionTokenBuilder.offlinePublicKey = offlinePublicKey;
      return offlinePublicKey;
    }
    
    public static String setPushProviderToken(SessionTokenBuilder sessionTokenBuilder,
        String pushProviderToken) {
      sessionTokenBuilder.pushProviderToken = pushProviderToken;
      return pushProviderToken;
    }
    
    @Override
    public final String toString() {
      // Builds the token string from the JSON below, UTF-8 encoded and Base64'd with DEFAULT
      // flags, which wrap long output onto several lines and add a trailing newline. For example,
      // the result starts with 1$ followed by that text.
      SessionRequestTokenJson sessionRequestToken = new SessionRequestTokenJson();
      // The JSON version 1 here matches the "1" prefix written in front of the encoded token.
      sessionRequestToken.version = 1;
      sessionRequestToken.offlinePublicKey = offlinePublicKey;
      sessionRequestToken.onlinePublicKey = onlinePublicKey;
      // Device fields are read from android.os.Build at each call, so every toString reflects the
      // running device.
      sessionRequestToken.phoneBrand = Build.BRAND;
      sessionRequestToken.phoneModel = Build.MODEL;
      sessionRequestToken.phoneOS = "Android";
      // SDK_INT is sent as a decimal string, for example API level 33 becomes "33".
      sessionRequestToken.phoneOSVersion = Integer.toString(Build.VERSION.SDK_INT);
      sessionRequestToken.sdkVersion = "1.2.2-rc.2";
      sessionRequestToken.pushProviderToken = pushProviderToken;
      
      // version, separator and the Base64 encoded JSON token
      return String.format("%s%s%s",
          "1",
          "$",
          Base64.encodeToString(new Gson().toJson(sessionRequestToken)
              .getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    }
    
    public final SessionRequest toSessionRequest() {
      // The whole SessionRequest is just the string from toString.
      return new SessionRequest(toString());
    }
  }
}
