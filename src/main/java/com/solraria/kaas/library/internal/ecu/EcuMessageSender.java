/*
 * Pushes ECU messages stored for a key's shared device to that device over the transfer service.
 * sendMessages takes one snapshot of the stored messages and asks the device for its last message
 * id. It keeps only messages with a higher serial number, sorts them in ascending order and posts
 * them one at a time to se/set. The responses then become an EcuSyncResult. lastSentId is instance
 * state: the id query writes it, the filter reads it, and it keeps its value between calls.
 * observeEcuMessages exposes the stored messages as a live stream instead.
 */
package com.solraria.kaas.library.internal.ecu;

import android.util.Base64;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.library.model.EcuSyncResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class EcuMessageSender {

    private final EcuMessageRepository ecuMessageRepository;
    /**
     * A newThread scheduler, so each subscription to observeEcuMessages runs on a fresh thread.
     */
    private final Scheduler scheduler;
    private static final URI setUri = URI.create("se/set");
    private static final URI msgIdUri = URI.create("se/msg_id");
    /**
     * Starts at 0, so before any successful id query every message with a positive serial number
     * counts as unsent.
     */
    private long lastSentId = 0;

    @Inject
    public EcuMessageSender(EcuMessageRepository ecuMessageRepository) {
        this.ecuMessageRepository = ecuMessageRepository;
        scheduler = Schedulers.newThread();
    }

    public final Flowable<List<EcuMessagePrivate>> observeEcuMessages(VirtualKeyPrivate virtualKey) {
        Plop.d("Observing ecu messages from Keycore started...");
        Flowable<List<EcuMessagePrivate>> ecuMessages = ecuMessageRepository.getEcuMessages(virtualKey.getSharedDeviceId());
        // When downstream cannot keep up, incoming lists are discarded rather than queued.
        return ecuMessages.onBackpressureDrop().subscribeOn(this.scheduler);
    }

    public final Single<EcuSyncResult> sendMessages(TransferService transferService, VirtualKeyPrivate virtualKey) {
        Flowable<List<EcuMessagePrivate>> ecuMessages = ecuMessageRepository.getEcuMessages(virtualKey.getSharedDeviceId());
        Single<List<EcuMessagePrivate>> pendingMessages = ecuMessages
                .doOnNext(EcuMessageSender::logRetrievedMessages)
                .firstOrError();
        Single<List> unsentMessages = pendingMessages
                .flatMap(list -> sendPending(transferService, list))
                .map(list -> filterUnsent((List) list))
                .map(EcuMessageSender::sortBySerialNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation());
        // concatMap sends one request at a time, in serial order, waiting for each response before
        // the next. A send error is not caught, so it fails the whole Single instead of producing
        // a result.
        return unsentMessages.flattenAsObservable(list -> (Iterable<EcuMessagePrivate>) toIterable(list))
                .map(EcuMessageSender::buildMessageRequest)
                .concatMap(request -> (ObservableSource<Response>) sendAndCollect(transferService, request))
                .toList()
                .map(this::wrapBatch);
    }

    private SingleSource<List<EcuMessagePrivate>> sendPending(TransferService transferService, List<EcuMessagePrivate> pendingMessages) throws Exception {
        // An empty snapshot skips the id query and leaves lastSentId unchanged. It ends as
        // EcuSyncResult(true) because allSucceeded accepts an empty list.
        if (pendingMessages.isEmpty()) {
            return Single.just(pendingMessages);
        } else {
            return transferService.send(new Request.Builder(msgIdUri).get().build())
                    .map(response -> (List<EcuMessagePrivate>) updateLastSentId(pendingMessages, response));
        }
    }

    private List updateLastSentId(List pendingMessages, Response response) throws Exception {
        // If the query is not successful, the previous lastSentId is kept, so filtering uses an id
        // from an earlier call or 0.
        if (response.getErrorCode().isSuccessful()) {
            byte[] content = response.getContent();
            lastSentId = Utils.uint32(content);
        }
        Plop.d("Message id is %d", lastSentId);
        return pendingMessages;
    }

    private EcuSyncResult wrapBatch(List responses) throws Exception {
        return new EcuSyncResult(allSucceeded(responses));
    }

    private List filterUnsent(List ecuMessages) throws Exception {
        List unsentMessages = new ArrayList();
        Iterator iterator = ((List<EcuMessagePrivate>) ecuMessages).iterator();
        while (iterator.hasNext()) {
            EcuMessagePrivate next = (EcuMessagePrivate) iterator.next();
            // The comparison is strict. With lastSentId 5 and serial numbers 4, 5, 6 and 7, only 6
            // and 7 are sent.
            if (next.getSerialNumber() > lastSentId)
                unsentMessages.add(next);
        }
        Plop.v("KaaS SDK will send %d to the device", unsentMessages.size());
        return unsentMessages;
    }

    private static ObservableSource sendAndCollect(TransferService transferService, Request request) throws Exception {
        return transferService.send(request).toObservable();
    }

    private static List sortBySerialNumber(List list) throws Exception {
        // Sorts in place, changing the ArrayList built by filterUnsent; for example, 7, 6 becomes
        // 6, 7.
        Collections.sort((List<EcuMessagePrivate>) list, EcuMessageSender::compareSerialNumbers);
        return list;
    }

    private static Iterable toIterable(List list) throws Exception {
        return list;
    }

    private static int compareSerialNumbers(EcuMessagePrivate o1, EcuMessagePrivate o2) {
        return Long.compare(o1.getSerialNumber(), o2.getSerialNumber());
    }

    private static Request buildMessageRequest(EcuMessagePrivate ecuMessage) throws Exception {
        Plop.v("Sending ecu message: (%d)", ecuMessage.getSerialNumber());
        // The stored base64 text is decoded back to raw bytes for the POST body, with an 8 second
        // timeout.
        return new Request.Builder(setUri)
                .post(Base64.decode(ecuMessage.getEncodedMessage(), Base64.DEFAULT))
                .timeout(8000, TimeUnit.MILLISECONDS)
                .build();
    }

    private static void logRetrievedMessages(List pendingMessages) throws Exception {
        Plop.d("KaaS SDK retrieved %d ecu messages from internal database.", pendingMessages.size());
    }

    private static boolean allSucceeded(List<Response> responses) {
        // With no responses, nothing was sent, and the batch counts as successful.
        if (responses.isEmpty()) {
            return true;
        }
        boolean hasError = false;
        for (Response response : responses) {
            // A single response other than NO_ERROR makes the result false. For example,
            // [NO_ERROR, some other error] gives false.
            if (response.getErrorCode() != SegProtocolError.NO_ERROR) {
                hasError = true;
            }
        }
        return !hasError;
    }

    /**
     * These static wrappers run the private bodies and rethrow whatever they throw without
     * wrapping it.
     */
    public static List applyMessageId(EcuMessageSender sender, List list, Response response) {
        try {
            return sender.updateLastSentId(list, response);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static EcuSyncResult createResult(EcuMessageSender sender, List list) {
        try {
            return sender.wrapBatch(list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static SingleSource fetchMessageId(EcuMessageSender sender, TransferService transferService, List list) {
        try {
            return sender.sendPending(transferService, list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void logRetrieved(List list) {
        try {
            logRetrievedMessages(list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Request createRequest(EcuMessagePrivate ecuMessage) {
        try {
            return buildMessageRequest(ecuMessage);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static List sortMessages(List list) {
        try {
            return sortBySerialNumber(list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Iterable asIterable(List list) {
        try {
            return toIterable(list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int compare(EcuMessagePrivate o1, EcuMessagePrivate o2) {
        return compareSerialNumbers(o1, o2);
    }

    public static List filterMessages(EcuMessageSender sender, List list) {
        try {
            return sender.filterUnsent(list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static ObservableSource send(TransferService transferService, Request request) {
        try {
            return sendAndCollect(transferService, request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws a checked exception without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the throwable leaves unchanged. The method never
        // returns normally.
        throw (T) thrown;
    }
}
