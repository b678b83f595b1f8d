package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.library.Validation;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.execution.UseCaseExecutor;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * {@link UseCase} updating a virtual key through the {@link VirtualKeyRepository}.
 */
public class UpdateVirtualKeySource extends UseCase {

    private final AppPreferences sessionState;
    private final VirtualKeyMapper stateProvider;
    private final VirtualKeyRepository virtualKeyRepository;

    @Inject
    public UpdateVirtualKeySource(UseCaseExecutor executor,
                                  Validation executionSource,
                                  AppPreferences sessionState,
                                  VirtualKeyMapper stateProvider,
                                  VirtualKeyRepository virtualKeyRepository,
                                  UseCaseOptions options) {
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
    public final Single buildSingle(Object o) {
        // The cast runs before the session check, so a wrong argument type throws
        // ClassCastException instead of returning an error Single.
        UpdateVirtualKeyRequest request = (UpdateVirtualKeyRequest) o;
        // A closed session is reported as an error Single, and the repository is never called.
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
              return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Identify the key by its id when set, otherwise by the integrator id
        UpdateVirtualKeyJsonRequest jsonRequest;
        if (Utils.nonNull(request.getId())) {
            // Both branches pass the same version, validity dates, action limits, allowed actions
            // and online public-key flag. Only the first argument differs.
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
            // Reached whenever getId() fails Validation.isSet, including when getIntegratorId() is
            // itself unset.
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

        // The repository's response is handed to the mapper.
        return virtualKeyRepository.updateVirtualKey(jsonRequest)
                .m(this.stateProvider::map);
    }
}
