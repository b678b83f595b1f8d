package com.solraria.kaas.library.internal.di.component;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KAAS;

/**
 * The SDK's object graph as KAAS uses it: fills KAAS's use-case fields and hands out the REST
 * client, the BLE client and the user-authentication flag of the Config.
 */
public interface KaasLibraryComponent {

    void inject(KAAS kaas);

    RestApi apiClient();

    KaasBleClient kaasBleClient();

    boolean isUserAuthenticationEnabled();
}
