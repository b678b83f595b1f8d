/*
 * Injection provider for the "MouseVehicleDataController" binding: each get takes a fresh value
 * from the callable provider and passes it through AppModule.provideMouseVehicleDataController.
 */
package com.solraria.kaas.library.internal.a.c;

import java.util.Objects;

import javax.inject.Provider;

public final class AppModule_ProvideMouseVehicleDataControllerFactory implements Provider {
  public final AppModule module;

  public final Provider<com.solraria.kaas.library.internal.c.Callable> callableProvider;

  public AppModule_ProvideMouseVehicleDataControllerFactory(AppModule module,
      Provider<com.solraria.kaas.library.internal.c.Callable> callableProvider) {
    this.module = module;
    this.callableProvider = callableProvider;
  }

  @Override
  public final Object get() {
    // The module returns the same object it was given, so a null from callableProvider fails the
    // check below.
    com.solraria.kaas.library.internal.c.reactivex controller =
        module.provideMouseVehicleDataController(callableProvider.get());
    // A null result throws a NullPointerException with this message and is never returned.
    Objects.requireNonNull(controller, "Cannot return null from a non-@Nullable @Provides method");
    return controller;
  }

  public static AppModule_ProvideMouseVehicleDataControllerFactory create(AppModule module,
      Provider<com.solraria.kaas.library.internal.c.Callable> callableProvider) {
    return new AppModule_ProvideMouseVehicleDataControllerFactory(module, callableProvider);
  }
}
