/*
 * Builds a client device update request from a single string and returns the Boolean Single of the
 * injected ClientDeviceRepository unchanged. No session flag is checked here.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Updates the client device through {@link ClientDeviceRepository}.
 */
public class UpdateClientDeviceUseCase extends UseCase<Boolean, UpdateClientDeviceUseCase.Params> {

    /**
     * Filled by field injection after the constructor returns, so buildSingle fails if it runs on
     * an instance whose repository was never set.
     */
    @Inject public ClientDeviceRepository clientDeviceRepository;

    @Inject
    public UpdateClientDeviceUseCase(
            com.solraria.kaas.library.executor.ThreadExecutor executor) {

        super(executor);

        // injected
    }

    @Override
    public final Single<Boolean> buildSingle(Params requestData) {

        // The string is the builder's only argument, and no null or empty check is made on it
        // here.
        final UpdateClientDeviceJsonRequest request = new UpdateClientDeviceJsonRequest.Builder(Params.value(requestData)).build();

        return this.clientDeviceRepository.updateClientDevice(request);
    }

    @Override
    public final String getName() {
        return "UpdateClientDevice";
    }

    public static final class Params {

        private final String value;

        private Params(String value) {
            this.value = value;
        }

        public static Params of(String value) {
            return new Params(value);
        }

        public static String value(Params params) {
            return params.value;
        }
    }
}
