/*
 * Builds RestApiImpl instances from eight injected providers. create stores the providers, and
 * each get call asks every provider for a value and passes the results to the RestApiImpl
 * constructor. The factory keeps no other state, so repeated get calls yield separate RestApiImpl
 * objects built from whatever the providers return at that moment.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;

import java.util.List;

import javax.inject.Provider;

/**
 * Instance factory for {@link RestApiImpl}.
 */
public final class RestApiImplFactory implements Provider {

    /**
     * apiClientProvider supplies the VirtualKeyMapper, apiHelperProvider the EcuMessageMapper and
     * apiServiceProvider the RtcSyncMapper; get passes them to RestApiImpl in that order as its
     * first three arguments.
     */
    private final Provider<VirtualKeyMapper> apiClientProvider;
    private final Provider<EcuMessageMapper> apiHelperProvider;
    private final Provider<RtcSyncMapper> apiServiceProvider;
    private final Provider<Long> timeoutProvider;
    private final Provider<CertificatePinner> certificatePinnerProvider;
    private final Provider<Integer> retryCountProvider;
    private final Provider<List<Throwable>> retryErrorsProvider;
    private final Provider<HttpLogLevel> httpLogLevelProvider;

    /**
     * RestApiImplFactory constructor.
     */
    private RestApiImplFactory(Provider<VirtualKeyMapper> apiClientProvider,
                               Provider<EcuMessageMapper> apiHelperProvider,
                               Provider<RtcSyncMapper> apiServiceProvider,
                               Provider<Long> timeoutProvider,
                               Provider<Integer> retryCountProvider,
                               Provider<List<Throwable>> retryErrorsProvider,
                               Provider<HttpLogLevel> httpLogLevelProvider,
                               Provider<CertificatePinner> certificatePinnerProvider) {
        // The constructor is private, so instances come only through create. Its parameters put
        // the retry and log-level providers before certificatePinnerProvider, which differs from
        // the field declaration order, so callers must follow this parameter order.
        this.apiClientProvider = apiClientProvider;
        this.apiHelperProvider = apiHelperProvider;
        this.apiServiceProvider = apiServiceProvider;
        this.timeoutProvider = timeoutProvider;
        this.retryCountProvider = retryCountProvider;
        this.retryErrorsProvider = retryErrorsProvider;
        this.httpLogLevelProvider = httpLogLevelProvider;
        this.certificatePinnerProvider = certificatePinnerProvider;
    }

    /**
     * Creates RestApiImplFactory instance.
     */
    public static RestApiImplFactory create(Provider<VirtualKeyMapper> apiClientProvider,
                                            Provider<EcuMessageMapper> apiHelperProvider,
                                            Provider<RtcSyncMapper> apiServiceProvider,
                                            Provider<Long> timeoutProvider,
                                            Provider<Integer> retryCountProvider,
                                            Provider<List<Throwable>> retryErrorsProvider,
                                            Provider<HttpLogLevel> httpLogLevelProvider,
                                            Provider<CertificatePinner> certificatePinnerProvider) {
        // Arguments are forwarded unchanged and in the same order. No provider is checked for null
        // here, so a null provider fails only later, when get dereferences it.
        return new RestApiImplFactory(apiClientProvider, apiHelperProvider, apiServiceProvider, timeoutProvider,
                retryCountProvider, retryErrorsProvider, httpLogLevelProvider, certificatePinnerProvider);
    }

    /**
     * Instantiates RestApiImpl by provided parameters.
     */
    @Override
    public final Object get() {
        // Constructor arguments go in a fixed order with the certificate pinner last. The timeout
        // and retry count are unboxed through longValue and intValue, so a provider that returns
        // null makes get throw NullPointerException.
        return new RestApiImpl(apiClientProvider.get(),
                apiHelperProvider.get(),
                apiServiceProvider.get(),
                timeoutProvider.get().longValue(),
                retryCountProvider.get().intValue(),
                retryErrorsProvider.get(),
                httpLogLevelProvider.get(),
                certificatePinnerProvider.get());
    }
}
