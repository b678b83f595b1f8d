/*
 * Reads the module's time synchronisation status over BLE and, when a sync is due and the device
 * is online, sets the module clock through the backend. checkStatus sends one status request, and
 * observeStatus waits for the first successful status notification; both pass the response through
 * StateTransformer into buildSyncPipeline. There the status byte is parsed, and syncIfNeeded
 * either answers at once or fetches a seed from the module, sends it to the RtcSyncRepository, and
 * posts the returned ECU message back to the module. The only mutable state is the observation
 * subscription.
 */
package com.solraria.kaas.library.internal.module.timesync;

import com.solraria.kaas.ble.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

public final class TimeSync implements TimeSyncApi {

    public enum Connectivity {CONNECTED, NOT_CONNECTED}
    private final RtcSyncRepository rtcSyncRepository;
    private final Context context;
    /**
     * Holds the subscription from the latest observeStatus call; Singles returned by checkStatus
     * are not stored here, so cancelSync does not stop them.
     */
    private Disposable cancel;

    @Inject
    public TimeSync(final Context context, final RtcSyncRepository rtcSyncRepository) {
        this.rtcSyncRepository = rtcSyncRepository;
        this.context = context;
    }

    @Override
    public Single<SyncResult> checkStatus(final TransferService service, final VirtualKeyPrivate vkp) {
        // Only RABBIT and RCK_2 modules are handled; for any other type the exception is thrown
        // from checkStatus itself rather than emitted through the Single.
        switch (vkp.getSharedDeviceModuleType()) {
            case RABBIT:
            case RCK_2:
                // An unsuccessful status response leaves the filtered Maybe empty, so toSingle
                // fails with NoSuchElementException; that is not a TimeoutException, so it is
                // neither retried nor mapped to a result.
                return service.send(new Request.Builder(TimeSyncApi.STATUS_URI).get().build())
                        .filter(TimeSync::isSuccessfulResponse)
                        .toSingle()
                        .compose(new StateTransformer(this, service, vkp, 0));
            default:
                throw new UnsupportedOperationException("Operation is not available!!!");
        }
    }

    @Override
    public void observeStatus(final TransferService service, final VirtualKeyPrivate vkp) {

        // Disposing the earlier subscription first keeps at most one observation alive at a time.
        if (Utils.nonNull(cancel) && !cancel.isDisposed()) {
            cancel.dispose();
        }

        // firstOrError takes only the first successful notification for the status resource, so
        // one observation drives at most one sync; errors are logged as warnings.
        cancel = service.observeResource(new Notification.Builder(TimeSyncApi.STATUS_URI.toString()).build())
                .filter(TimeSync::isTimeStatusResponse)
                .firstOrError()
                .compose(new StateTransformer(this, service, vkp, 1))
                .toFlowable()
                .subscribe(TimeSync::consumeResult, Plop::w);
    }

    @Override
    public void cancelSync() {

        if (Utils.nonNull(cancel) && !cancel.isDisposed()) {
            cancel.dispose();
        }
    }

    /**
     * Order matters: retryWhen sits directly on upstream so that a timeout there resubscribes to
     * it, and onErrorResumeNext comes last so it also catches failures from syncIfNeeded.
     */
    SingleSource<SyncResult> buildSyncPipeline(final TransferService service, final VirtualKeyPrivate vkp, Single<Response> upstream) {
        return upstream
                .retryWhen(new TimeSyncRetry(5))
                .map(TimeSync::parseSyncStatus)
                .doOnSuccess(TimeSync::logStatus)
                .flatMap(status -> syncIfNeeded(service, vkp, status))
                .doOnSuccess(TimeSync::logResult)
                .onErrorResumeNext(TimeSync::handleSyncError);

    }

    /**
     * SYNCHRONISED gives NOT_NEEDED without checking the network; otherwise a connected device
     * runs the full sync, while an offline one gets NEEDED_BUT_NO_INTERNET_CONNECTION for NEEDED
     * and NOT_NEEDED for ACCEPTABLE.
     */
    private SingleSource<SyncResult> syncIfNeeded(TransferService service, VirtualKeyPrivate vkp, final TimeSyncStatus status) throws Exception {
        final SingleSource<SyncResult> result;

        if (status == TimeSyncStatus.SYNCHRONISED) {
            // NO NEED TO SYNC TIME
            return Single.just(SyncResult.NOT_NEEDED);
        }

        // CHECK INTERNET CONNECTION BEFORE SYNCHRONISING TIME
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService("connectivity");
        // A missing ConnectivityManager or no active network both lead to NOT_CONNECTED; a network
        // that is still connecting counts as CONNECTED.
        final NetworkInfo networkInfo = !Utils.isNull(connMgr) ? connMgr.getActiveNetworkInfo() : null;
        // VALIDATE INTERNET CONNECTION
        final Connectivity state = networkInfo != null && networkInfo.isConnectedOrConnecting() ?
                Connectivity.CONNECTED : Connectivity.NOT_CONNECTED;

        Plop.d("[Network connectivity] %s", state);

        // The seed request has its own TimeSyncRetry, so timeouts while fetching the seed are
        // counted apart from those of the status request.
        if (state == Connectivity.CONNECTED) {
            // SYNCHRONISE TIME OVER BACKEND AND BLE
            // Requests a seed from the module and passes it to the backend
            final Single<RtcSyncJsonRequest> seedRequest = service.send(new Request.Builder(TimeSyncApi.SEED_URI).get().build())
                    .filter(TimeSync::isSuccessful)
                    .toSingle()
                    .retryWhen(new TimeSyncRetry(5))
                    .map(response -> buildSyncRequest(vkp, response));
            // The backend answer becomes a POST to SET_URI, and the module's reply maps to DONE or
            // UNKNOWN_ERROR; errors from any of these steps go through handleConnectionError.
            final Single<Request> rtcSync = seedRequest.flatMap(rtcSyncRepository::getRtcSync)
                    .map(TimeSync::buildEcuRequest);
            // Sends the backend answer back to the module
            result = rtcSync.flatMap(service::send)
                    .map(TimeSync::markDone)
                    .onErrorResumeNext(throwable -> handleConnectionError(status, throwable));
        } else if (status == TimeSyncStatus.NEEDED) {
            // NOT CONNECTED BUT TIME SYNC IS NEEDED
            result = Single.just(SyncResult.NEEDED_BUT_NO_INTERNET_CONNECTION);
        } else {
            // NOT CONNECTED BUT TIME SYNC IS 'ACCEPTABLE'
            result = Single.just(SyncResult.NOT_NEEDED);
        }
        return result;
    }

    /**
     * A successful module reply to the set request counts as DONE; a rejected time update as UNKNOWN_ERROR.
     */
    private static SyncResult markDone(final Response response) throws Exception {
        return isSuccessful(response) ? SyncResult.DONE : SyncResult.UNKNOWN_ERROR;
    }

    private static void logResult(final SyncResult result) throws Exception {
        Plop.d("Time synchronization result is %s", result.name());
    }

    private static void consumeResult(final SyncResult result) throws Exception {
    }

    private static void logStatus(TimeSyncStatus status) throws Exception {
        Plop.d("Time synchronization status is %s", status.name());
    }

    private static RtcSyncJsonRequest buildSyncRequest(final VirtualKeyPrivate vkp, final Response response) throws Exception {
        return new RtcSyncJsonRequest.Builder(
                Base64.encodeToString(response.getContent(), Base64.NO_WRAP),
                vkp.getSharedDeviceId()).build();
    }

    /**
     * Reverses the seed step: the backend's Base64 ECU message is decoded to bytes and posted to
     * the module, and only its serial number is logged.
     */
    private static Request buildEcuRequest(final RtcSyncPrivate rtcSyncResponse) throws Exception {
        Plop.v("Sending ecu message: %d", rtcSyncResponse.getEcuMessagePrivate().getSerialNumber());
        return new Request.Builder(TimeSyncApi.SET_URI).post(
                Base64.decode(rtcSyncResponse.getEcuMessagePrivate().getEncodedMessage(), Base64.DEFAULT)).build();
    }

    private static boolean isSuccessfulResponse(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    private static boolean isTimeStatusResponse(Response response) throws Exception {
        return response.getErrorCode().isSuccessful() && response.getResource().matches(TimeSyncApi.STATUS_URI.toString());
    }

    private static boolean isSuccessful(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    // Reads the time synchronisation status from the first byte of the response
    private static TimeSyncStatus parseSyncStatus(Response response) throws Exception {
        // Empty content throws ArrayIndexOutOfBoundsException, which reaches the subscriber as an
        // error; a byte of 2 gives NEEDED, and any byte outside 0 to 2 gives ACCEPTABLE.
        return TimeSyncStatus.fromByte(response.getContent()[0]);
    }

    /**
     * A NetworkConnectionException yields NEEDED_BUT_BAD_INTERNET_CONNECTION when the status was
     * NEEDED and NOT_NEEDED when it was ACCEPTABLE; any other error is passed on unchanged.
     */
    private static SingleSource<SyncResult> handleConnectionError(TimeSyncStatus status, Throwable throwable) throws Exception {
        if (throwable instanceof NetworkConnectionException) {
            if (status == TimeSyncStatus.NEEDED) {
                return Single.just(SyncResult.NEEDED_BUT_BAD_INTERNET_CONNECTION);
            }
            return Single.just(SyncResult.NOT_NEEDED);
        }
        return Single.error(throwable);
    }

    private static SingleSource<SyncResult> handleSyncError(Throwable throwable) throws Exception {
        Plop.e("Time synchronization failed: %s", throwable.getLocalizedMessage());
        // Every failure is logged, but only a timeout that outlasted the retries, such as the
        // fifth timeout in a row, becomes NOT_NEEDED.
        if (throwable instanceof TimeoutException) {
            return Single.just(SyncResult.NOT_NEEDED);
        }

        return Single.error(throwable);
    }
}
