/*
 * Creates a virtual key on the server for an open session. The public request is copied into a
 * CreateVirtualKeyJsonRequest and sent through VirtualKeyRepository. VirtualKeyConverter then
 * turns the repository's answer into the public VirtualKey.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

public class CreateVirtualKeyUseCase extends UseCase<VirtualKey, CreateVirtualKeyRequest> {
  private final AppPreferences sessionState;

  private final com.solraria.kaas.library.mapper.VirtualKeyConverter keyConverter;

  private final VirtualKeyRepository repository;

  @Inject
  public CreateVirtualKeyUseCase(com.solraria.kaas.library.executor.ThreadExecutor executor,
      AppPreferences sessionState,
      com.solraria.kaas.library.mapper.VirtualKeyConverter keyConverter, VirtualKeyRepository repository,
      CloseSessionUseCase observerHelper) {
    // Unlike most use cases here, the base class also receives CloseSessionUseCase.
    super(executor, observerHelper);
    this.sessionState = sessionState;
    this.keyConverter = keyConverter;
    this.repository = repository;
  }

  @Override
  public final Single<VirtualKey> buildSingle(CreateVirtualKeyRequest input) {
    final CreateVirtualKeyRequest request = (CreateVirtualKeyRequest) input;
    // The session is checked before the request is read, so a closed session gives
    // SessionClosedException even for a null request. With an open session the request must be
    // non-null, because its getters run while the stream is built.
    if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
      final SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
      return Single.error(exception);
    }
    // The Builder takes its seven values by position, so this order must follow the order of its
    // constructor's parameters.
    final CreateVirtualKeyJsonRequest jsonRequest = new CreateVirtualKeyJsonRequest.Builder(
      request.getId(),
      request.getSharedDeviceId(),
      request.getValidityStartDate(),
      request.getValidityEndDate(),
      request.getAccessDeviceNumberOfActionsAllowed(),
      request.getAccessDeviceActionsAllowed(),
      request.getFlagAccessDevicePublicKeyOnline()
    ).build();
    return repository.createVirtualKey(jsonRequest)
        .map(keyConverter::toVirtualKey);
  }

  @Override
  public final String getName() {
    return "CreateVirtualKey";
  }
}
