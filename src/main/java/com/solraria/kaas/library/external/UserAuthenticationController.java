package com.solraria.kaas.library.external;

import io.reactivex.Flowable;

/**
 * Supplied by the integrator (KAAS.Config#userAuthenticationController) when the keystore keys
 * need the user to authenticate: the SDK asks it to prompt the user and retries once the user has.
 */
public interface UserAuthenticationController {

    /**
     * Prompts the user to authenticate; emits whether the user did.
     */
    Flowable<Boolean> requestUserAuthentication();

    /**
     * Withdraws a pending prompt, e.g. when the user gave no answer in time.
     */
    void requestCancelAuthentication();

    /**
     * Asks the user to set up a secure lock screen, which the keystore keys require; emits whether
     * the user did.
     */
    Flowable<Boolean> requestSecureLockScreen();
}
