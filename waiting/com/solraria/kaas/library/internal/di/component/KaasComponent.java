/*
 * Declares the graph's entry points: injecting a KAAS instance and reading the test-mode flag,
 * REST API and BLE client.
 */
package com.solraria.kaas.library.internal.di.component;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KAAS;

import javax.inject.Singleton;

@Singleton
public interface KaasComponent {

    void inject(final KAAS kaas);

    boolean isTestMode();

    RestApi getRestApi();

    KaasBleClient getBleClient();
}
