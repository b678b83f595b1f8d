package com.solraria.kaas.library.a;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Use case that creates a virtual key through the repository; the session must be open.
 */
public class CreateVirtualKeyCommand extends UseCase {
  private final AppPreferences sessionState;

  private final com.solraria.kaas.library.mapper.VirtualKeyConverter keyConverter;

  private final VirtualKeyRepository repository;

  @Inject
  public CreateVirtualKeyCommand(com.solraria.kaas.library.executor.ThreadExecutor executor,
      com.solraria.kaas.library.Checks syncHelper, AppPreferences sessionState,
      com.solraria.kaas.library.mapper.VirtualKeyConverter keyConverter, VirtualKeyRepository repository,
      ObserverHelper observerHelper) {
    super(executor, observerHelper);
    this.sessionState = sessionState;
    this.keyConverter = keyConverter;
    this.repository = repository;
  }

  @Override
  public final com.solraria.kaas.library.Task run(Object input) {
    return super.run(input);
  }

  @Override
  public final Single execute(Object input) {
    // The input must be a CreateVirtualKeyRequest; any other type fails here with
    // ClassCastException.
    final CreateVirtualKeyRequest request = (CreateVirtualKeyRequest) input;
    // A closed session becomes an error Single rather than a throw, and no request reaches the
    // repository.
    if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
      final SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
      return Single.error(exception);
    }
    // Builder arguments are positional; keep this order matched to the Builder constructor, as
    // swapped arguments of equal type still compile.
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
        .m(keyConverter::toVirtualKey);
  }

  @Override
  public final com.solraria.kaas.library.Task schedule(Object input) {
    return super.schedule(input);
  }

  @Override
  public final String getName() {
    return "CreateVirtualKey";
  }
}
