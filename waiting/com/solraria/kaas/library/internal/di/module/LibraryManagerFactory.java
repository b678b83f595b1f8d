/*
 * Routes a LibraryManagerImpl through KaasModule. get() takes an instance from
 * libraryManagerImplProvider, passes it to module.provideLibraryManager and returns the result.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.manager.LibraryManagerImpl;

import java.util.Objects;

import javax.inject.Provider;

public final class LibraryManagerFactory implements Provider {

    private final KaasModule module;

    private final Provider<LibraryManagerImpl> libraryManagerImplProvider;

    private LibraryManagerFactory(KaasModule module, Provider<LibraryManagerImpl> libraryManagerImplProvider) {
        this.module = module;
        this.libraryManagerImplProvider = libraryManagerImplProvider;
    }

    public static LibraryManagerFactory create(KaasModule module, Provider<LibraryManagerImpl> libraryManagerImplProvider) {
        return new LibraryManagerFactory(module, libraryManagerImplProvider);
    }

    @Override
    public final Object get() {
        // The provider is queried on each get(). A null from the module throws
        // NullPointerException with the message shown instead of being returned.
        return Objects.requireNonNull(module.provideLibraryManager(libraryManagerImplProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
