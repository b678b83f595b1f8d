/*
 * Converts between the transfer layer's Request and Response objects and the segment-protocol
 * types. buildRequest turns a Request and a caller-supplied id into a SegRequest header.
 * segFileToResponse gives an RxJava Function that wraps a received SegFile as a Response. The
 * transfer operations call both inside their reactive chains.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.mapper;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Method;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegCode;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegFile;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegRequest;

import io.reactivex.functions.Function;

public class SprotMapper {
    /**
     * Only static helpers live here, so the private constructor blocks instances.
     */
    private SprotMapper() {
    }

    public static SegRequest buildRequest(Request request, int requestId) {
        // A null content counts as length 0, so a GET with no body gives 0 and a 12-byte body
        // gives 12.
        int contentLength = request.getContent() != null ? request.getContent().length : 0;
        // Only Method.GET maps to REQUEST_READ; every other method becomes REQUEST_WRITE.
        SegCode code = request.getMethod() == Method.GET ? SegCode.REQUEST_READ : SegCode.REQUEST_WRITE;
        return new SegRequest(code, requestId, contentLength, request.getUri().toString(), request.getTimeout());
    }

    /**
     * The error is fixed to NO_ERROR because this only wraps a file that arrived; resource and
     * content come from the SegFile.
     */
    private static Response buildResponse(SegFile segResponse) {
        return new Response(SegProtocolError.NO_ERROR, segResponse.getResource(), segResponse.getContent());
    }

    public static Function<SegFile, Response> segFileToResponse() {
        return segFileResponse -> buildResponse(segFileResponse);
    }
}
