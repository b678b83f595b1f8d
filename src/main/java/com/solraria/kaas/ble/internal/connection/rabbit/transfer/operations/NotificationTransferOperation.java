/*
 * Handles a SegResponse the peer pushed along with a Notification. It first acknowledges that
 * response through SegProtocol. If the response code is successful, it receives the announced
 * payload and maps the resulting SegFile to a Response. Otherwise it reports the code as an error
 * Response. OperationsProviderImpl supplies the shared SegProtocol, and startOperation runs the
 * whole sequence as one Single.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.ServerOperation;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.mapper.SprotMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public class NotificationTransferOperation extends ServerOperation<Response> {
    private final SegProtocol segProtocol;
    private final SegResponse segResponse;
    private final Notification notification;

    public NotificationTransferOperation(SegProtocol segProtocol, SegResponse segResponse, Notification notification) {
        this.segProtocol = segProtocol;
        this.segResponse = segResponse;
        this.notification = notification;
    }

    @Override
    public Single<Response> startOperation() {
        // Only the first Response after the acknowledgement is kept; if the chain completes
        // without one, firstOrError signals NoSuchElementException.
        return segProtocol.acknowledgeNotification(segResponse).flatMap(
                v -> handleAcknowledged(v)).firstOrError();
    }

    /**
     * The acknowledgement's Boolean v is not read; the branch depends only on the code of the
     * stored segResponse.
     */
    private ObservableSource<Response> handleAcknowledged(Boolean v) throws Exception {
        if (segResponse.getCode().isSuccessful()) {
            // Passes true for the flag, where ReadTransferOperation passes false, and uses the
            // notification's own progress subscriber and timeout.
            return segProtocol.receivePayload(segResponse, notification.getProgressEventSubscriber(),
                    true, notification.getTimeout()).map(SprotMapper.segFileToResponse());
        }
        return Observable.just(mapSegResponseToResponse(segResponse));
    }

    private static Response mapSegResponseToResponse(SegResponse segResponse) {
        // The error Response carries the code mapped through SegProtocolError.valueOf and the
        // response's resource, with no content.
        return new Response(SegProtocolError.valueOf(segResponse.getCode()), segResponse.getResource());
    }

    @Override
    public String toString() {
        return "NotificationTransferOperation{" +
                "segResponse=" + segResponse +
                ", notification=" + notification +
                '}';
    }
}
