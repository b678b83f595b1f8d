package com.solraria.kaas.core.security.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs of the security core over the native security client: key pair, TLS session, data, verification.
 * The test plays the vehicle box's side of the plain record scheme (see stubs/native).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class JniSecurityCoreTest {
    private final JniSecurityCore core = new JniSecurityCore();
    private final List<byte[]> out = new ArrayList<>();
    private final List<TlsStatusMessage> states = new ArrayList<>();
    private final int[] handshake = {-99};

    private void open() {
        core.setOutputCallback(out::add);
        core.setSessionStatusCallback(states::add);
        core.openSession(new byte[]{7, 7}, new byte[]{1}, status -> handshake[0] = status);
    }

    @Test
    public void generateSessionKeyPairGivesPublicKey() {
        EccKeypair pair = core.generateEccKey();
        assertEquals(65, pair.getPublicKey().length);
        byte[] data = {1, 2, 3};
        assertEquals(0, core.verifySignature(pair.getPublicKey(), data, core.sign(pair.getPrivateKey(), data)));
    }

    @Test
    public void verificationFailsForOtherData() {
        EccKeypair pair = core.generateEccKey();
        byte[] signature = core.sign(pair.getPrivateKey(), new byte[]{1});
        assertNotEquals(0, core.verifySignature(pair.getPublicKey(), new byte[]{2}, signature));
    }

    @Test
    public void openTlsSessionReachesOpenState() {
        open();
        assertArrayEquals(new byte[]{0x01, 7, 7}, out.get(0));
        assertEquals(TlsStatusMessage.SessionState.HANDSHAKE_ON_GOING, core.getSessionMessage().getState());
        assertEquals(0, core.input(new byte[]{0x02}));
        assertEquals(0, handshake[0]);
        assertEquals(TlsStatusMessage.SessionState.OPEN, states.get(states.size() - 1).getState());
    }

    @Test
    public void writeDataAndReceiveAnswer() {
        open();
        core.input(new byte[]{0x02});
        List<byte[]> received = new ArrayList<>();
        core.setDataCallback(received::add);
        assertEquals(0, core.writeData(new byte[]{9, 8}));
        assertArrayEquals(new byte[]{0x17, 9, 8}, out.get(out.size() - 1));
        core.input(new byte[]{0x17, 5, 6});
        assertArrayEquals(new byte[]{5, 6}, received.get(0));
    }

    @Test
    public void handshakeAlertFailsSessionAndWritesAreRefused() {
        open();
        core.input(new byte[]{0x15, 40});
        assertEquals(-3, handshake[0]);
        assertEquals(TlsStatusMessage.SessionState.CLOSED, core.getSessionMessage().getState());
        assertEquals(-1, core.writeData(new byte[]{1}));
    }

    @Test
    public void closeSessionResetsStatus() {
        open();
        core.input(new byte[]{0x02});
        core.closeSession();
        assertArrayEquals(new byte[]{0x15, 0}, out.get(out.size() - 1));
        assertEquals(TlsStatusMessage.SessionState.CLOSED, core.getSessionMessage().getState());
        assertEquals(-1, core.writeData(new byte[]{1}));
    }
}
