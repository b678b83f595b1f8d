/*
 * Segmentation steps a transfer is built from: starting a request, asking for a resource available
 * for reading, acknowledging a notification, and moving a payload in either direction.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.ProgressEvent;

import io.reactivex.Observable;

import org.reactivestreams.Subscriber;

/**
 * The SPROT segmentation protocol over the Rabbit transfer characteristics.
 */
public interface SegProtocol {

    Observable<SegResponse> initiateRequest(SegRequest segRequest);

    Observable<SegResponse> availableResourceForReading();

    Observable<Boolean> acknowledgeNotification(SegResponse segResponse);

    /**
     * Progress for both payload directions goes to the given ProgressEvent subscriber; receiving
     * also takes a notify flag and a timeout.
     */
    Observable<SegFile> receivePayload(SegResponse segResponse, Subscriber<ProgressEvent> progressSubscriber, boolean isNotifyRequest, long timeout);

    Observable<SegResponse> sendPayload(SegFile segFile, Subscriber<ProgressEvent> progressSubscriber);
}
