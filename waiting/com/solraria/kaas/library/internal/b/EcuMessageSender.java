/*
 * Forwards stored ECU messages for a virtual key's shared device to that device over a
 * TransferService. sendPendingMessages first asks the device for the id of the last message it
 * holds and stores it in messageId. It then keeps only messages with a higher serial number, sorts
 * them and posts them one by one to se/set. It finishes by wrapping a single all-succeeded flag in
 * a Callable. The messageId field is shared between calls: it keeps its last value, starting at 0,
 * whenever the device query is skipped or fails. observeMessages exposes the raw stored batches
 * instead.
 */
package com.solraria.kaas.library.internal.b;

import android.util.Base64;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureDrop;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapIterableObservable;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class EcuMessageSender
{
    public static final URI SET_URI = URI.create("se/set");
    public static final URI MSG_ID_URI = URI.create("se/msg_id");

    public final Scheduler scheduler;

    public final EcuMessageRepository ecuMessageRepository;

    /**
     * Written by updateMessageId and read by filterNewMessages. Messages with a serial at or below
     * this value are treated as already on the device.
     */
    public long messageId = 0L;

    @Inject
    public EcuMessageSender(EcuMessageRepository ecuMessageRepository)
    {
        this.scheduler = Schedulers.e;
        this.ecuMessageRepository = ecuMessageRepository;
    }

    public final Single<com.solraria.kaas.library.c.Callable> sendPendingMessages(TransferService service,
                                                                  VirtualKeyPrivate virtualKey)
    {
        Flowable<List<EcuMessagePrivate>> ecuMessages =
            this.ecuMessageRepository.getEcuMessages(virtualKey.getSharedDeviceId());

        // First stored batch, reduced to the messages the device has not seen yet, in serial order
        Single<List<EcuMessagePrivate>> pendingMessages =
            new SingleFlatMap<List<EcuMessagePrivate>, List<EcuMessagePrivate>>(
                ecuMessages
                    .j(EcuMessageSender::logRetrievedMessages, Functions.d, Functions.c, Functions.c)
                    .m(),
                messages -> sendMessages(service, messages))
                .n(this::filterNewMessages)
                .n(EcuMessageSender::sortBySerial)
                .u(Schedulers.c)
                .o(Schedulers.b);

        // concatMap sends the requests strictly in order, starting each one only after the
        // previous response. toList collects every response for toResult.
        return new SingleFlatMapIterableObservable<List<EcuMessagePrivate>, EcuMessagePrivate>(
                pendingMessages, EcuMessageSender::asIterable)
            .map(EcuMessageSender::toRequest)
            .concatMap(request -> sendRequest(service, request))
            .toList()
            .n(this::toResult);
    }

    public final Flowable<List<EcuMessagePrivate>> observeMessages(VirtualKeyPrivate virtualKey)
    {
        Plop.d("Observing ecu messages from Keycore started...");

        Flowable<List<EcuMessagePrivate>> ecuMessages =
            this.ecuMessageRepository.getEcuMessages(virtualKey.getSharedDeviceId());

        // When downstream cannot keep up, onBackpressureDrop discards batches instead of buffering
        // them.
        return new FlowableOnBackpressureDrop<>(ecuMessages).x(scheduler);
    }

    // Asks the device for the id of the last message it received
    private SingleSource<List<EcuMessagePrivate>> sendMessages(
        TransferService service,
        List<EcuMessagePrivate> ecuMessages
    ) throws Exception {
        // An empty batch needs no device query. It flows on empty, so toList yields no responses
        // and the result reports success.
        if (ecuMessages.isEmpty())
            return new SingleJust<>(ecuMessages);

        var tryUpdateMessageId =
            new Request.Builder(MSG_ID_URI)
                .get()
                .build();

        return service.send(tryUpdateMessageId)
                      .n(response -> updateMessageId(ecuMessages, response));
    }

    private List<EcuMessagePrivate> updateMessageId(List<EcuMessagePrivate> ecuMessages,
                                                    Response messageIdResponse)
        throws Exception
    {
        // On a failed response messageId is not changed, so the previous value, or 0 at first,
        // decides the filtering.
        if (messageIdResponse.getErrorCode().isSuccessful())
            messageId = Utils.uint32(messageIdResponse.getContent());

        Plop.d("Message id is %d", messageId);

        return ecuMessages;
    }

    public static void logRetrievedMessages(List<EcuMessagePrivate> ecuMessages) throws Exception
    {
        Plop.d("KaaS SDK retrieved %d ecu messages from internal database.", ecuMessages.size());
    }

    private List<EcuMessagePrivate> filterNewMessages(List<EcuMessagePrivate> ecuMessages)
        throws Exception
    {
        var filtered = new ArrayList<EcuMessagePrivate>();

        // Example: messageId 5 and serials 3, 7, 6 leave 7 and 6, which sortBySerial turns into 6,
        // 7.
        for (var message : ecuMessages)
            if (message.getSerialNumber() > messageId)
                filtered.add(message);

        Plop.v("KaaS SDK will send %d to the device", filtered.size());
        return filtered;
    }

    public static List<EcuMessagePrivate> sortBySerial(List<EcuMessagePrivate> ecuMessages)
        throws Exception
    {
        // Sorts the list in place and returns the same list object.
        Collections.sort(ecuMessages, EcuMessageSender::compareBySerial);
        return ecuMessages;
    }

    /**
     * Identity adapter: SingleFlatMapIterableObservable needs a function from the list to an
     * Iterable to emit its elements one by one.
     */
    public static Iterable<EcuMessagePrivate> asIterable(List<EcuMessagePrivate> x)
            throws Exception
    {
        return x;
    }

    public static int compareBySerial(EcuMessagePrivate a, EcuMessagePrivate b)
    {
        // Long.compare avoids the overflow that subtracting two long serials and casting the
        // difference to int could cause.
        return Long.compare(a.getSerialNumber(), b.getSerialNumber());
    }

    public static ObservableSource<Response> sendRequest(
        TransferService service,
        Request request
    ) throws Exception {
        // Turns the Single response into an ObservableSource so that concatMap can chain it.
        return service.send(request).y();
    }

    public static Request toRequest(EcuMessagePrivate ecuMessage) throws Exception
    {
        Plop.v("Sending ecu message: (%d)", ecuMessage.getSerialNumber());

        // The stored message is Base64 text. Decoding it gives the raw bytes to post, and
        // malformed input makes Base64.decode throw IllegalArgumentException. Each post may take
        // up to 8000 ms.
        var tryMessage =
            new Request.Builder(SET_URI)
                .post(Base64.decode(ecuMessage.getEncodedMessage(), Base64.DEFAULT))
                .timeout(8000, TimeUnit.MILLISECONDS)
                .build();

        return tryMessage;
    }

    private com.solraria.kaas.library.c.Callable toResult(List<Response> responses) throws Exception
    {
        return new com.solraria.kaas.library.c.Callable(allSucceeded(responses));
    }

    public static boolean allSucceeded(List<Response> responses)
    {
        // Any response whose error code is not NO_ERROR makes the result false; an empty list
        // gives true.
        var allSucceeded = true;

        for (var response : responses)
            if (response.getErrorCode() != SegProtocolError.NO_ERROR)
                allSucceeded = false;

        return allSucceeded;
    }
}
