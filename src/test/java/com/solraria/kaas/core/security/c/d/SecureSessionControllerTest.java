/*
 * Drives SecureSessionController over RxSecurityCore through a PrefixedTlsCommunication wrapped
 * around an in-test Box, with the prefix turned off so records reach the box unchanged. Box logs
 * every written record and answers by its first byte: a hello (0x01) gets helloAnswer unless
 * silentHellos is still above zero or helloAnswer is null, and a 0x17 record gets 0x17, 'o', 'k'
 * and its second byte back. Each test handshakes first, then writes or closes, and counts hellos
 * in the fromPhone log to see how many attempts the retry policy made. Box is public so
 * SecurityControllerImplTest can reuse it.
 */
package com.solraria.kaas.core.security.c.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.channel.PrefixedTlsCommunication;
import com.solraria.kaas.core.security.core.BufferStatus;
import com.solraria.kaas.core.security.core.RxSecurityCore;
import com.solraria.kaas.core.security.core.TlsStatus;
import com.solraria.kaas.core.security.core.TlsStatusMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subscribers.TestSubscriber;

/**
 * The TLS session over the box link: SecureSessionController on RxSecurityCore and the native
 * stand-in. The test's box answers the plain record scheme of stubs/native.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SecureSessionControllerTest {
    /**
     * JUnit makes a new test instance for each method, so every test gets its own box, session and
     * channel.
     */
    private final Box box = new Box();
    private final SecureSessionController session = new SecureSessionController(new RxSecurityCore());
    /**
     * Prefix turned off with byte 0, so records pass to the box unchanged.
     */
    private final PrefixedTlsCommunication channel = new PrefixedTlsCommunication(box, false, (byte) 0);

    /** The vehicle box's side of the link: records written to it, and its answers. */
    public static final class Box implements TlsCommunication {
        /**
         * Does not replay: an answer emitted before the session subscribes is lost.
         */
        final PublishProcessor<TlsDataContainer> toPhone = PublishProcessor.create();
        /**
         * Copy-on-write, so the test can read the log while writes may arrive from other threads.
         */
        public final List<byte[]> fromPhone = new CopyOnWriteArrayList<>();
        /**
         * The default answer to a hello is the single byte 0x02; null leaves hellos unanswered.
         */
        byte[] helloAnswer = {0x02};
        /** Hellos left unanswered before the box starts answering. */
        int silentHellos;

        @Override
        public Flowable<TlsDataContainer> dataReceived() {
            return toPhone;
        }

        @Override
        public Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request) {
            // The record is logged before any answer, so fromPhone also holds the hellos the box
            // ignores.
            byte[] record = request.getPayload();
            fromPhone.add(record);
            // Silent hellos are used up first, so silentHellos of 1 drops the first hello and
            // answers the second.
            if (record[0] == 0x01 && silentHellos > 0) {
                silentHellos--;
            } else if (record[0] == 0x01 && helloAnswer != null) {
                toPhone.onNext(new TlsDataContainer(helloAnswer));
            } else if (record[0] == 0x17) {
                // record[1] is the written byte, so writing 9 gets 0x17, 'o', 'k', 9 back.
                toPhone.onNext(new TlsDataContainer(new byte[]{0x17, 'o', 'k', record[1]}));
            }
            // Every write reports SUCCESSFUL, even when no answer follows.
            return Single.just(TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL));
        }
    }

    private long hellos() {
        // Counts the records whose first byte is 0x01, including the hellos the box ignored.
        return box.fromPhone.stream().filter(r -> r[0] == 0x01).count();
    }

    @Test
    public void openTlsSessionReachesConnectedState() {
        // The arguments 7 and 1 are passed as they stand; the first goes out in the hello as 0x01,
        // 7.
        TlsStatus result = session.handshake(new byte[]{7}, new byte[]{1}, channel).blockingGet();
        assertTrue(result.isOk());
        assertArrayEquals(new byte[]{0x01, 7}, box.fromPhone.get(0));
        assertEquals(TlsStatusMessage.SessionState.OPEN, session.getMessage().blockingGet().getState());
    }

    @Test
    public void writeDataAndReceiveBoxAnswer() {
        session.handshake(new byte[]{7}, new byte[]{1}, channel).blockingGet();
        // Subscribed before the write, because the box answers from inside writeData.
        TestSubscriber<byte[]> answers = session.observeCommands().test();
        // A write on an open session returns BufferStatus.of(0).
        assertEquals(BufferStatus.of(0), session.fetchSerialNumber(new byte[]{9}).blockingGet());
        answers.awaitCount(1);
        // The payload 9 goes out as a 0x17 record.
        assertArrayEquals(new byte[]{0x17, 9}, box.fromPhone.get(box.fromPhone.size() - 1));
        assertArrayEquals(new byte[]{'o', 'k', 9}, answers.values().get(0));
    }

    @Test
    public void resetClosesSessionAndRefusesWrites() {
        session.handshake(new byte[]{7}, new byte[]{1}, channel).blockingGet();
        session.close();
        // After close, writes return BufferStatus.of(-1) rather than an error.
        assertEquals(BufferStatus.of(-1), session.fetchSerialNumber(new byte[]{9}).blockingGet());
        assertEquals(TlsStatusMessage.SessionState.CLOSED, session.getMessage().blockingGet().getState());
    }

    @Test
    public void handshakeTimesOutWhenBoxIsSilent() {
        // The box never answers hellos, so only the 200 ms timeout ends the handshake; awaitDone
        // allows up to 5 s for it.
        box.helloAnswer = null;
        session.setHandshakeTimeout(200, TimeUnit.MILLISECONDS);
        session.handshake(new byte[]{7}, new byte[]{1}, channel).test()
                .awaitDone(5, TimeUnit.SECONDS).assertError(TimeoutException.class);
    }

    @Test
    public void timedOutHandshakeIsRetried() {
        // The first hello is dropped and waits out the 1 s timeout; the retry sends a second
        // hello, which is answered.
        box.silentHellos = 1;
        session.setHandshakeTimeout(1, TimeUnit.SECONDS);
        // Retry policy of 1 with a 10 ms delay; the two hellos counted below match a single retry.
        session.setRetryPolicy(1, 10, TimeUnit.MILLISECONDS);
        assertTrue(session.handshake(new byte[]{7}, new byte[]{1}, channel).blockingGet().isOk());
        assertEquals(2, hellos());
    }

    @Test
    public void failedHandshakeIsRetriedThenGivenAsResult() {
        // The box answers every hello with 0x15, 40; after one retry the session returns this as a
        // TlsStatus with value -3 rather than as an error.
        box.helloAnswer = new byte[]{0x15, 40};
        session.setRetryPolicy(1, 10, TimeUnit.MILLISECONDS);
        TlsStatus result = session.handshake(new byte[]{7}, new byte[]{1}, channel).blockingGet();
        assertFalse(result.isOk());
        assertEquals(-3, result.getValue());
        assertEquals(2, hellos());
    }

    @Test
    public void invalidTimeoutAndRetrySettingsAreRefused() {
        // Both a zero timeout and a negative first argument to setRetryPolicy are refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> session.setHandshakeTimeout(0, TimeUnit.SECONDS));
        assertThrows(IllegalArgumentException.class, () -> session.setRetryPolicy(-1, 0, TimeUnit.SECONDS));
    }
}
