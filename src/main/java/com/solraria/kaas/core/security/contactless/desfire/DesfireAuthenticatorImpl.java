/*
 * Bridges a DESFire card link and an RxSecurityCore during authentication. Card payloads go to the
 * core's handleReceivedData, write requests from the core are built and written to the card, and
 * status changes from getId are logged. All three streams are observed on one shared single-thread
 * scheduler. The core's authentication result is returned as a DesfireAuthenticationState, and
 * dispose ends the session and drops the subscriptions.
 */
package com.solraria.kaas.core.security.contactless.desfire;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireDataContainer;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.core.DesfireStatus;
import com.solraria.kaas.core.security.core.ResultCode;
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
  /**
   * Holds the three stream subscriptions of the current authenticate call, so that dispose or a
   * later authenticate can cancel them together.
   */
  private CompositeDisposable disposables;

  @Inject
  public DesfireAuthenticatorImpl(RxSecurityCore ecuCommand) {
    this.ecuCommand = ecuCommand;
    // Schedulers.single() runs on one worker thread, so callbacks from the read, write and status
    // streams never run at the same time and run in the order they were queued.
    this.scheduler = Schedulers.single();
    this.disposables = new CompositeDisposable();
  }

  @Override
  public final Single<DesfireAuthenticationState> authenticate(byte[] serialBytes, byte[] nonceBytes, byte[] cmdBytes,
                                                               DesfireCommunication desfireCommunication) {

    // Cancels the streams of any earlier call first; otherwise a second authenticate would pass
    // each card payload to the core twice. clear, unlike dispose, leaves the container usable.
    disposables.clear();

    // Each incoming payload is unwrapped and passed to the core, and each ResultCode it returns is
    // logged. RequestMax requests an unbounded number of items, so this stream is never limited by
    // backpressure.
    Disposable desfireReadDisposable = desfireCommunication.dataReceived()
      .subscribeOn(scheduler)
      .observeOn(scheduler)
      .map(DesfireDataContainer::getPayload)
      .flatMap(this::sendCommandFrom)
      .subscribe(DesfireAuthenticatorImpl::dataReceived,
         DesfireAuthenticatorImpl::dataReceiveFailed,
         Functions.EMPTY_ACTION,
         FlowableInternalHelper.RequestMax.INSTANCE);

    // Each write request from the core is built and sent over the card link, and each response is
    // logged.
    Disposable desfireWriteDisposable = ecuCommand.writeDataRequests()
          .observeOn(scheduler)
          .map(DesfireWriteDataRequest::build)
          .flatMap(request -> DesfireAuthenticatorImpl.writeData(desfireCommunication, request))
          .subscribe(DesfireAuthenticatorImpl::dataSent,
             DesfireAuthenticatorImpl::dataSendFailed,
             Functions.EMPTY_ACTION,
             FlowableInternalHelper.RequestMax.INSTANCE);

    // Status updates from the core are only logged; the value returned to the caller comes from
    // authenticate below.
    Disposable desfireAuthStateDisposable = ecuCommand.getId()
      .observeOn(scheduler)
      .subscribe(DesfireAuthenticatorImpl::authenticationStateChanged,
         DesfireAuthenticatorImpl::authenticationFailed,
         Functions.EMPTY_ACTION,
         FlowableInternalHelper.RequestMax.INSTANCE);

    disposables.addAll(desfireReadDisposable, desfireWriteDisposable, desfireAuthStateDisposable);

    // The three streams are subscribed before this Single is handed back.
    return ecuCommand.authenticate(serialBytes, nonceBytes, cmdBytes)
        .map(DesfireAuthenticatorImpl::convertAuthenticationState);
  }

  @Override
  public final void dispose() {
    // The serial-number subscription is not added to disposables, so the clear on the next line
    // does not cancel it.
    ecuCommand.getSerialNumber().subscribe(DesfireAuthenticatorImpl::sessionClosed, DesfireAuthenticatorImpl::sessionCloseFailed);
    disposables.clear();
  }

  private static void dataReceived(ResultCode dataReceivedResult) {
    Plop.i("Desfire data received with result %s", dataReceivedResult.toString());
  }

  private static void authenticationStateChanged(DesfireStatus auth) {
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
   * DesfireStatus; a name with no match makes valueOf throw IllegalArgumentException.
   */
  private static DesfireAuthenticationState convertAuthenticationState(DesfireStatus auth) {
    return DesfireAuthenticationState.build(
      DesfireAuthenticationState.AuthenticationStatus.valueOf(auth.authenticationStatus().name()),
      DesfireAuthenticationState.AuthenticationError.valueOf(auth.error().name()));
  }

  /**
   * toFlowable turns the Single write result into a Publisher, so flatMap can merge it into the
   * Flowable request stream.
   */
  private static Publisher<DesfireWriteDataResponse> writeData(DesfireCommunication desfireCommunication, DesfireWriteDataRequest request) {
    return desfireCommunication.writeData(request).toFlowable();
  }

  private static void dataSent(DesfireWriteDataResponse response) {
    Plop.i("Desfire data sent with result %s", response.getState());
  }

  private static void dataReceiveFailed(Throwable throwable) {
    Plop.e(throwable, "Desfire data failed to be received!");
  }

  /**
   * Also converts a Single to a Publisher, here for the card payload stream.
   */
  private Publisher<ResultCode> sendCommandFrom(byte[] bytes) {
    return ecuCommand.handleReceivedData(bytes)
        .toFlowable();
  }

  private static void authenticationFailed(Throwable throwable) {
    Plop.e(throwable, "Desfire authentication state failed!");
  }

  private static void sessionClosed(Boolean success) {
    Plop.i("Desfire session closed");
  }
}
