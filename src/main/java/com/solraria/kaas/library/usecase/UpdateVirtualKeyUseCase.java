/*
 * Updates a virtual key on the server and returns it as the SDK's external VirtualKey. buildSingle
 * rejects the call while the session flag is off. It then builds the JSON request from the
 * caller's request, keyed by id or else integrator id. It sends that request through the
 * repository and converts the answer with the VirtualKeyConverter.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.mapper.VirtualKeyConverter;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * {@link UseCase} updating a virtual key through the {@link VirtualKeyRepository}.
 */
public class UpdateVirtualKeyUseCase extends UseCase<VirtualKey, UpdateVirtualKeyRequest> {

    private final AppPreferences sessionState;
    private final VirtualKeyConverter stateProvider;
    private final VirtualKeyRepository virtualKeyRepository;

    @Inject
    public UpdateVirtualKeyUseCase(ThreadExecutor executor,
                                  AppPreferences sessionState,
                                  VirtualKeyConverter stateProvider,
                                  VirtualKeyRepository virtualKeyRepository,
                                  CloseSessionUseCase options) {
        // The CloseSessionUseCase is only handed to the base class; this class never calls it
        // itself.
        super(executor, options);
        this.sessionState = sessionState;
        this.stateProvider = stateProvider;
        this.virtualKeyRepository = virtualKeyRepository;
    }

    @Override
    public final String getName() {
        return "UpdateVirtualKey";
    }

    @Override
    public final Single<VirtualKey> buildSingle(UpdateVirtualKeyRequest o) {
        UpdateVirtualKeyRequest request = o;
        // Read when buildSingle runs, so a closed session yields an error Single without touching
        // the repository.
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
              return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Identify the key by its id when set, otherwise by the integrator id
        UpdateVirtualKeyJsonRequest jsonRequest;
        // Both branches pass the same six remaining fields in the same order, so a field added to
        // one builder call must be added to the other. A null id takes the second branch, whatever
        // the integrator id holds.
        if (Utils.nonNull(request.getId())) {
            jsonRequest = new UpdateVirtualKeyJsonRequest.Builder(
                request.getId(),
                request.getVersion(),
                request.getValidityStartDate(),
                request.getValidityEndDate(),
                request.getAccessDeviceNumberOfActionsAllowed(),
                request.getAccessDeviceActionsAllowed(),
                request.getFlagAccessDevicePublicKeyOnline())
                .build();
        }
        else {
            jsonRequest = new UpdateVirtualKeyJsonRequest.Builder(
                request.getIntegratorId(),
                request.getVersion(),
                request.getValidityStartDate(),
                request.getValidityEndDate(),
                request.getAccessDeviceNumberOfActionsAllowed(),
                request.getAccessDeviceActionsAllowed(),
                request.getFlagAccessDevicePublicKeyOnline())
                .build();
        }

        // Nothing is sent until the Single is subscribed, and the server's answer is turned into
        // the external VirtualKey by the converter.
        return virtualKeyRepository.updateVirtualKey(jsonRequest)
                .map(this.stateProvider::toVirtualKey);
    }
}
