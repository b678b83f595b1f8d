/*
 * Turns four dependency providers into a source of SessionTokenRequest objects. Because it
 * implements the raw Provider type, get() returns Object, so callers must cast the result. Both
 * get() and the static newInstance construct requests the same way.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.LibraryState;
import com.solraria.kaas.library.dependency.BaseDependencies;
import com.solraria.kaas.library.push.PushController;

import javax.inject.Provider;

/**
 * Provider that builds a new SessionTokenRequest on each get() call. Every dependency is read from
 * its own provider at call time.
 */
public final class SessionTokenRequestFactory implements Provider {
    private Provider<BaseDependencies> baseDependencies;
    private Provider<LibraryState> libraryState;
    private Provider<PushController> pushController;
    private Provider<SecurityController> securityController;

    /**
     * The providers are stored unchecked and unresolved; a null provider only surfaces as a
     * NullPointerException when get() runs.
     */
    public SessionTokenRequestFactory(Provider<BaseDependencies> baseDependencies,
        Provider<LibraryState> libraryState,
        Provider<PushController> pushController,
        Provider<SecurityController> securityController) {
        this.baseDependencies = baseDependencies;
        this.libraryState = libraryState;
        this.pushController = pushController;
        this.securityController = securityController;
    }

    /**
     * Lets callers that already hold the four dependencies build a request without going through
     * providers.
     */
    public static SessionTokenRequest newInstance(BaseDependencies baseDependencies,
        LibraryState libraryState,
        PushController pushController,
        SecurityController securityController) {
        return new SessionTokenRequest(baseDependencies, libraryState, pushController, securityController);
    }

    /**
     * Nothing is cached, so each call yields a separate instance.
     */
    @Override public final Object get() {
        // Arguments are evaluated left to right, so the providers are queried in this order; if
        // one throws, the later ones are never queried.
        return newInstance(
            baseDependencies.get(),
            libraryState.get(),
            pushController.get(),
            securityController.get()
        );
    }
}
