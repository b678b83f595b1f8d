/*
 * Performs a client-initiated write in two steps. It sends the SegRequest header built from the
 * Request. Only if the reply code is successful does it send the request content as a SegFile
 * through sendPayload. The code of each SegResponse that sendPayload returns is mapped to the
 * Response. A rejected header yields an error Response at once, and no payload goes out.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.ClientOperation;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.mapper.SprotMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegFile;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public class WriteTransferOperation extends ClientOperation<Response> {
    private final Request request;
    private final SegProtocol segProtocol;
    private final int requestId;

    public WriteTransferOperation(Request request, SegProtocol segProtocol, int requestId) {
        this.request = request;
        this.segProtocol = segProtocol;
        this.requestId = requestId;
    }

    @Override
    public Single<Response> startOperation() {
        // buildRequest runs when startOperation is called. The header's contentLength is taken
        // from the same content that is later sent in the SegFile. Only the first Response is kept
        // by firstOrError.
        return Observable.just(SprotMapper.buildRequest(request, requestId))
                .flatMap(segProtocol::initiateRequest)
                .flatMap(response -> sendPayloadOnSuccess(response))
                .firstOrError();
    }

    private ObservableSource<Response> sendPayloadOnSuccess(SegResponse segResponse) throws Exception {
        if (segResponse.getCode().isSuccessful()) {
            // The SegFile pairs the request's URI string with its raw content; a null content was
            // counted as length 0 in the header.
            SegFile segMessage = new SegFile(request.getUri().toString(), request.getContent());
            return segProtocol.sendPayload(segMessage, request.getProgressEventSubscriber())
                    .map(segResponse1 -> buildErrorResponse(segResponse1));
        } else {
            // When the header is rejected, no SegFile is built, so the content is never sent.
            return Observable.just(new Response(SegProtocolError.valueOf(segResponse.getCode()), request.getUri().toString()));
        }
    }

    private Response buildErrorResponse(SegResponse segResponse) {
        // The Response holds only the error mapped from the code and the request's URI; no content
        // comes back from a write.
        return new Response(SegProtocolError.valueOf(segResponse.getCode()), request.getUri().toString());
    }

    @Override
    public String toString() {
        return "WriteTransferOperation{" +
                "request=" + request +
                ", requestId=" + requestId +
                '}';
    }
}
