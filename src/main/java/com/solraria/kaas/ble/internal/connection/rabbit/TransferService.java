/*
 * Transfer API of a Rabbit connection: send answers one Request with a single Response, while the
 * two observe methods turn a Notification into a stream of responses.
 */
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * File transfer with a Rabbit box over the SPROT segmentation protocol.
 */
public interface TransferService {

    Flowable<Response> observeAndReadResource(Notification notification);

    Flowable<Response> observeResource(Notification notification);

    Single<Response> send(Request request);
}
