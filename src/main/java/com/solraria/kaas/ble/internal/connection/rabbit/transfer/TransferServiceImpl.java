/*
 * Carries requests and server notifications over a segmented protocol connection, with each
 * transfer serialised through one operation queue. GET and POST requests become read or write
 * transfer operations, each tagged with an increasing id. Incoming read-notify announcements
 * trigger a queued notification transfer, and its result is pushed to the per-resource subject
 * that observeAndReadResource registered. Plain notify announcements are mapped straight to
 * Responses by observeResource. Registration and the incoming-announcement observer share two maps
 * keyed by resource name.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.ConnectionScope;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProvider;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueue;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegCode;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

@ConnectionScope
public class TransferServiceImpl implements TransferService {

    private static final String TAG = "TransferService";

    /**
     * One subject per resource name; a key being present is what lets incoming read-notify data be
     * accepted and forwarded.
     */
    private final HashMap<String, PublishSubject<Response>> notificationPublishers;

    /**
     * Notification settings per resource, filled together with notificationPublishers and read
     * when an announcement arrives.
     */
    private final HashMap<String, Notification> resourceNotificationMap;

    private final OperationsProvider operationsProvider;

    private final TransferOperationQueue transferOperationQueue;

    private final SegProtocol segProtocol;

    /**
     * Static, so ids keep increasing across all instances, starting at 1.
     */
    private static AtomicInteger requestId = new AtomicInteger(1);

    /**
     * The constructor subscribes to read-notify announcements before any resource is registered;
     * later registrations take effect because the maps are looked up again on each event.
     */
    @Inject
    public TransferServiceImpl(SegProtocol segProtocol,
                               TransferOperationQueue transferOperationQueue,
                               OperationsProvider operationsProvider) {

        this.transferOperationQueue = transferOperationQueue;
        this.operationsProvider = operationsProvider;
        this.notificationPublishers = new HashMap<>();
        this.resourceNotificationMap = new HashMap<>();
        this.segProtocol = segProtocol;

        //Root RX Stream
        segProtocol.availableResourceForReading()
                .filter(TransferServiceImpl::isReadNotifyRequest)
                .subscribe(availableResourceObserver());
    }

    /**
     * Handles each read-notify announcement by queuing a notification transfer that answers OK if
     * a subject is registered for the resource, and NOT_ALLOWED otherwise.
     */
    private Observer<SegResponse> availableResourceObserver() {
        return new Observer<SegResponse>() {

            // Holds only the subscription of the most recently queued notification transfer,
            // because each onNext replaces it.
            private Disposable disposable;

            private SegResponse buildNotificationResponse(SegResponse response,
                                                          boolean subscriberPresent) {

                final SegCode responseCode = subscriberPresent
                        ? SegCode.RESPONSE_OK
                        : SegCode.RESPONSE_NOT_ALLOWED;

                // The reply keeps the announcement's request id, payload length and resource, and
                // changes only the code.
                return new SegResponse(responseCode,
                        response.getRequestId(),
                        response.getPayloadLength(),
                        response.getResource());
            }

            private void disposeQueue() {

                // Checks for null and for earlier disposal, then clears the field after disposing.
                if(Utils.nonNull(disposable) && !disposable.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // not needed now
            }

            @Override
            public void onError(Throwable e) {
                Plop.tag(TAG);
                Plop.e(e, "Observer stream for incoming SPROT notification has been interrupted!");
                disposeQueue();
            }

            @Override
            public void onComplete() {
                disposeQueue();
            }

            @Override
            public void onNext(final SegResponse response) {
                // Checked once before queuing; the callback below checks the map again when the
                // transfer finishes.
                final boolean canNotify = notificationPublishers.containsKey(response.getResource());
                Notification notification = resourceNotificationMap.get(response.getResource());

                // A resource that was never registered falls back to a Notification with a
                // 2-second timeout and no progress subscriber.
                if(Utils.isNull(notification)) {
                    notification = new Notification.Builder(response.getResource())
                              .timeout(2,TimeUnit.SECONDS)
                              .build();
                }

                disposable = transferOperationQueue.queue(
                        operationsProvider.provideNotificationTransferOperation(
                                buildNotificationResponse(response, canNotify),
                                notification))
                        .subscribe(notificationResponse -> {

                            // The result is forwarded only if a subject exists when the transfer
                            // completes; otherwise it is logged and dropped.
                            if(notificationPublishers.containsKey(notificationResponse.getResource()))
                                notificationPublishers.get(notificationResponse.getResource())
                                        .onNext(notificationResponse);
                            else {
                                Plop.tag(TAG);
                                Plop.w("No observer for resource %s", response.getResource());
                            }

                        }, throwable -> {
                            Plop.tag(TAG);
                            Plop.e(throwable, "Queued notification operation has been interrupted!");
                        });
            }
        };
    }

    @Override
    public Flowable<Response> observeAndReadResource(Notification notification) {

        // The first registration for a resource wins: a later Notification with the same resource
        // reuses the existing subject and does not replace the stored settings.
        if(!notificationPublishers.containsKey(notification.getResource())) {
            notificationPublishers.put(notification.getResource(), PublishSubject.create());
            resourceNotificationMap.put(notification.getResource(), notification);
        }

        final Observable<Response> flow = notificationPublishers.get(notification.getResource());

        if(Utils.isNull(flow)) {
            return Flowable.error(
                    new NullPointerException("No resources found with the name" + notification.getResource()));
        } else {
            // Subscribes on a new thread, drops items while downstream has no outstanding demand,
            // and uses share() so that many subscribers use one upstream subscription.
            return flow.subscribeOn(Schedulers.newThread())
                    .toFlowable(BackpressureStrategy.DROP)
                    .share();
        }
    }

    @Override
    public Flowable<Response> observeResource(Notification notification) {

        // Unlike observeAndReadResource, this queues no transfer: each matching notify
        // announcement becomes a Response with NO_ERROR and no content.
        return segProtocol.availableResourceForReading()
                .filter(TransferServiceImpl::isNotifyRequest)
                .filter(response -> matchesNotificationResource(notification, response))
                .map(TransferServiceImpl::toResponse)
                .toFlowable(BackpressureStrategy.DROP);
    }

    @Override
    public Single<Response> send(Request request) {

        // Taken before the method check, so DELETE and unsupported requests also use up an id.
        final int requestId = TransferServiceImpl.requestId.getAndIncrement();

        switch (request.getMethod()) {

            case GET:
                // The first emission of the queued operation becomes the Single's value;
                // completing without one makes firstOrError signal an error.
                return transferOperationQueue.queue(operationsProvider
                        .provideReadTransferOperation(request, requestId))
                        .firstOrError();

            case POST:
                return transferOperationQueue.queue(operationsProvider
                        .provideWriteTransferOperation(request, requestId))
                        .firstOrError();

            case DELETE:
                return Single.error(new UnsupportedOperationException("DELETE method not yet available"));

            default:
                return Single.error(new IllegalArgumentException("Request method type is not implemented: " + request.getMethod()));
        }
    }


    /**
     * The notification's resource is treated as a regular expression that must match the whole
     * announced name; for example, 'temp.*' matches 'temp1', while 'temp' matches only 'temp'.
     */
    public static boolean matchesNotificationResource(Notification notification,
                                                    final SegResponse response) {

        return response.getResource()
                .matches(notification.getResource());
    }

    public static boolean isNotifyRequest(SegResponse response) {
        return response.getCode() == SegCode.REQUEST_NOTIFY;
    }

    public static boolean isReadNotifyRequest(SegResponse response) {
        return response.getCode() == SegCode.REQUEST_READ_NOTIFY;
    }


    public static Response toResponse(SegResponse response) {
        return new Response(SegProtocolError.NO_ERROR, response.getResource());
    }
}
