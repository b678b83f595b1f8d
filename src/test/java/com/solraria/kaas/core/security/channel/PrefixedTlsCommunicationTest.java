/*
 * Checks PrefixedTlsCommunication over an anonymous TlsCommunication that records each written
 * payload and replays a fixed list of incoming frames. With the prefix on, writes gain the prefix
 * byte and incoming frames lose it only when they start with it; with the prefix off, bytes pass
 * both ways unchanged.
 */
package com.solraria.kaas.core.security.channel;

import static org.junit.Assert.assertArrayEquals;

import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The prefix rule of the TLS channel: added to each outgoing frame, removed from incoming ones that carry it.
 */
public class PrefixedTlsCommunicationTest {
    /**
     * Written payloads in order, filled by the channel and read by the assertions.
     */
    private final List<byte[]> written = new ArrayList<>();

    private TlsCommunication channel(byte[]... incoming) {
        return new TlsCommunication() {
            @Override
            public Flowable<TlsDataContainer> dataReceived() {
                // Emits the given frames once, in order, and then completes, so receiveData can be
                // drained with blocking calls.
                return Flowable.fromArray(incoming).map(TlsDataContainer::new);
            }

            @Override
            public Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request) {
                written.add(request.getPayload());
                return Single.just(TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL));
            }
        };
    }

    @Test
    public void prefixAddedOnWriteAndStrippedOnlyWhenPresent() {
        // Prefix 0x42 turned on; the first incoming frame starts with it and the second does not.
        PrefixedTlsCommunication tls = new PrefixedTlsCommunication(channel(new byte[]{0x42, 1}, new byte[]{2, 3}), true, (byte) 0x42);
        tls.writeData(new byte[]{9}).blockingGet();
        assertArrayEquals(new byte[]{0x42, 9}, written.get(0));
        List<byte[]> read = new ArrayList<>();
        tls.receiveData().blockingForEach(c -> read.add(c.getData()));
        // 0x42, 1 arrives as 1, while 2, 3 lacks the prefix and passes through whole.
        assertArrayEquals(new byte[]{1}, read.get(0));
        assertArrayEquals(new byte[]{2, 3}, read.get(1));
    }

    @Test
    public void bytesPassUnchangedWhenPrefixDisabled() {
        // The prefix is disabled even though the byte 0x42 is given, so nothing is added or
        // stripped.
        PrefixedTlsCommunication tls = new PrefixedTlsCommunication(channel(new byte[]{0x42, 1}), false, (byte) 0x42);
        tls.writeData(new byte[]{9}).blockingGet();
        assertArrayEquals(new byte[]{9}, written.get(0));
        assertArrayEquals(new byte[]{0x42, 1}, tls.receiveData().blockingFirst().getData());
    }
}
