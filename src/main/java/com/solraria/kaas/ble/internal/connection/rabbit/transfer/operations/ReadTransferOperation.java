/*
 * Performs a client-initiated read. The Request becomes a SegRequest header that is sent through
 * SegProtocol.initiateRequest. A successful reply leads to receiving the payload as a SegFile
 * mapped to a Response. Any other reply code becomes an error Response naming the requested URI.
 * The operation comes from OperationsProviderImpl and runs through startOperation.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.ClientOperation;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.mapper.SprotMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public class ReadTransferOperation extends ClientOperation<Response> {
    private final Request request;
    private final SegProtocol segProtocol;
    private final int requestId;

    public ReadTransferOperation(Request request, SegProtocol segProtocol, int requestId) {
        this.request = request;
        this.segProtocol = segProtocol;
        this.requestId = requestId;
    }

    @Override
    public Single<Response> startOperation() {
        // Observable.just takes an already built value, so buildRequest runs when startOperation
        // is called, not at subscription. firstOrError keeps only the first Response and fails
        // with NoSuchElementException if none arrives.
        return Observable.just(SprotMapper.buildRequest(request, requestId))
                .flatMap(segProtocol::initiateRequest)
                .flatMap(segResponse -> handleSegResponse(segResponse))
                .firstOrError();
    }

    private ObservableSource<Response> handleSegResponse(SegResponse segResponse) throws Exception {
        if (segResponse.getCode().isSuccessful()) {
            // Passes false for the flag, unlike the notification path, and uses the request's own
            // subscriber and timeout.
            return segProtocol.receivePayload(segResponse, request.getProgressEventSubscriber(), false, request.getTimeout())
                    .map(SprotMapper.segFileToResponse());
        } else {
            // The error Response names the request's URI, not a resource taken from the reply.
            return Observable.just(new Response(SegProtocolError.valueOf(segResponse.getCode()), request.getUri().toString()));
        }
    }

    @Override
    public String toString() {
        return "ReadTransferOperation{" +
                "request=" + request +
                ", requestId=" + requestId +
                '}';
    }
}
