/*
 * Builds KAAS objects for dependency injection. The constructor keeps seven providers, and each
 * get call asks every provider for a value and passes the results to a new KAAS. The static create
 * does the same from ready-made values, for callers that already hold the dependencies.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasSdk;
import com.solraria.kaas.library.internal.SelectedKeySource;
import com.solraria.kaas.library.internal.component.SdkComponent;
import com.solraria.kaas.library.scheduler.UseCaseScheduler;
import com.solraria.kaas.library.e.AppPreferences;

import javax.inject.Provider;

public final class KaasFactory implements Provider {

    private Provider<SelectedKeySource> selectedKeySourceProvider;
    private Provider<SdkComponent> primaryComponentProvider;
    private Provider<SdkComponent> secondaryComponentProvider;
    private Provider<KaasBleClient> bleClientProvider;
    private Provider<AppPreferences> sessionStateProvider;
    private Provider<KaasSdk> sdkProvider;
    private Provider<UseCaseScheduler> schedulerProvider;

    /**
     * The providers are only stored here, and none is asked for a value until get runs.
     */
    public KaasFactory(Provider<SelectedKeySource> selectedKeySourceProvider,
                       Provider<SdkComponent> primaryComponentProvider,
                       Provider<SdkComponent> secondaryComponentProvider,
                       Provider<KaasBleClient> bleClientProvider,
                       Provider<AppPreferences> sessionStateProvider,
                       Provider<KaasSdk> sdkProvider,
                       Provider<UseCaseScheduler> schedulerProvider) {
        this.selectedKeySourceProvider = selectedKeySourceProvider;
        this.primaryComponentProvider = primaryComponentProvider;
        this.secondaryComponentProvider = secondaryComponentProvider;
        this.bleClientProvider = bleClientProvider;
        this.sessionStateProvider = sessionStateProvider;
        this.sdkProvider = sdkProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public final Object get() {
        // The providers are called in the order of the KAAS constructor's parameters, which
        // differs from the field order above, and this order sets when each provider's get runs.
        // Every call builds a new KAAS.
        return new KAAS(
                schedulerProvider.get(),
                sdkProvider.get(),
                sessionStateProvider.get(),
                bleClientProvider.get(),
                selectedKeySourceProvider.get(),
                primaryComponentProvider.get(),
                secondaryComponentProvider.get());
    }

    /**
     * The parameter order matches the call in get. primaryComponent and secondaryComponent share a
     * type, so swapping them would still compile but would fill the wrong slots.
     */
    public static KAAS create(UseCaseScheduler scheduler,
                              KaasSdk sdk,
                              AppPreferences sessionState,
                              KaasBleClient bleClient,
                              SelectedKeySource selectedKeySource,
                              SdkComponent primaryComponent, SdkComponent secondaryComponent) {
        return new KAAS(scheduler, sdk, sessionState, bleClient, selectedKeySource, primaryComponent, secondaryComponent);
    }
}
