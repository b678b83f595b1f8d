package com.solraria.kaas.core.security.contactless.desfire;

import com.solraria.kaas.core.repository.net.ResponseFunctions;
import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.core.AuthenticationResult;
import com.solraria.kaas.core.security.core.DataReceivedResult;
import com.solraria.kaas.core.security.core.RxSecurityCore;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

/**
 * Contact-less service used to authenticate the Desfire.
 */
public final class DesfireAuthenticatorImpl implements DesfireAuthenticator {

  private final RxSecurityCore ecuCommand;
  private final Scheduler scheduler;
  private CompositeDisposable disposables;

  @Inject
  public DesfireAuthenticatorImpl(RxSecurityCore ecuCommand) {
    this.ecuCommand = ecuCommand;
    this.scheduler = Schedulers.a;
    this.disposables = new CompositeDisposable();
  }

  @Override
  public final Single<DesfireAuthenticationState> authenticate(byte[] serialBytes, byte[] nonceBytes, byte[] cmdBytes,
                                                               DesfireCommunication desfireCommunication) {

    disposables.e();

    // Bytes received from the DESFire side are handed to ecuCommand through sendCommandFrom, and
    // each result is only logged.
    Disposable desfireReadDisposable = desfireCommunication.dataReceived()
      .x(scheduler)
      .q(scheduler)
      .p(ResponseFunctions.RECEIVED_DATA_FUNCTION)
      .n(this::sendCommandFrom)
      .u(DesfireAuthenticatorImpl::dataReceived,
         DesfireAuthenticatorImpl::dataReceiveFailed,
         Functions.c,
         FlowableInternalHelper.RequestMax.INSTANCE);

    // Write requests raised by ecuCommand go out through the same desfireCommunication passed to
    // this call.
    Disposable desfireWriteDisposable = ecuCommand.writeDataRequests()
          .q(scheduler)
          .p(ResponseFunctions.WRITE_REQUEST_FUNCTION)
          .n(request -> DesfireAuthenticatorImpl.writeData(desfireCommunication, request))
          .u(DesfireAuthenticatorImpl::dataSent,
             DesfireAuthenticatorImpl::dataSendFailed,
             Functions.c,
             FlowableInternalHelper.RequestMax.INSTANCE);

    // State updates from getId are logged only and do not affect the returned Single.
    Disposable desfireAuthStateDisposable = ecuCommand.getId()
      .q(scheduler)
      .u(DesfireAuthenticatorImpl::authenticationStateChanged,
         DesfireAuthenticatorImpl::authenticationFailed,
         Functions.c,
         FlowableInternalHelper.RequestMax.INSTANCE);

    // All three subscriptions are kept together so dispose and the next authenticate call act on
    // them as one group.
    disposables.d(desfireReadDisposable, desfireWriteDisposable, desfireAuthStateDisposable);

    // The returned state comes only from this call; the three subscriptions above only relay data
    // and log.
    return ecuCommand.authenticate(serialBytes, nonceBytes, cmdBytes)
        .m(DesfireAuthenticatorImpl::convertAuthenticationState);
  }

  @Override
  public final void dispose() {
    // Closing the session is reported through logging only, so a failure here never reaches the
    // caller.
    ecuCommand.getSerialNumber().r(DesfireAuthenticatorImpl::sessionClosed, DesfireAuthenticatorImpl::sessionCloseFailed);
    disposables.e();
  }

  private static void dataReceived(DataReceivedResult dataReceivedResult) {
    Plop.i("Desfire data received with result %s", dataReceivedResult.toString());
  }

  private static void authenticationStateChanged(AuthenticationResult auth) {
    Plop.d("Desfire authentication state changed to %s", auth.toString());
  }

  private static void sessionCloseFailed(Throwable throwable) {
    Plop.e(throwable, "Desfire session cannot be closed!");
  }

  private static void dataSendFailed(Throwable throwable) {
    Plop.e(throwable, "Desfire data failed to be sent!");
  }

  /**
   * Status and error are mapped by constant name, so both enums must keep names matching those of
   * AuthenticationResult; a name with no match makes valueOf throw IllegalArgumentException.
   */
  private static DesfireAuthenticationState convertAuthenticationState(AuthenticationResult auth) {
    return DesfireAuthenticationState.build(
      DesfireAuthenticationState.AuthenticationStatus.valueOf(auth.getStatus().getName()),
      DesfireAuthenticationState.AuthenticationError.valueOf(auth.getError().getName()));
  }

  private static Publisher<DesfireWriteDataResponse> writeData(DesfireCommunication desfireCommunication, DesfireWriteDataRequest request) {
    return desfireCommunication.writeData(request).w();
  }

  private static void dataSent(DesfireWriteDataResponse response) {
    Plop.i("Desfire data sent with result %s", response.getState());
  }

  private static void dataReceiveFailed(Throwable throwable) {
    Plop.e(throwable, "Desfire data failed to be received!");
  }

  /**
   * The Single from handleReceivedData is turned into a Publisher so it can be merged into the
   * receive stream.
   */
  private Publisher<DataReceivedResult> sendCommandFrom(byte[] bytes) {
    return ecuCommand.handleReceivedData(bytes)
        .w();
  }

  private static void authenticationFailed(Throwable throwable) {
    Plop.e(throwable, "Desfire authentication state failed!");
  }

  private static void sessionClosed(Boolean success) {
    Plop.i("Desfire session closed");
  }
}
