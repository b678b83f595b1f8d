/*
 * Runs a Desfire authentication end to end against a scripted box and checks the final status and
 * error. The box helper uses a PublishProcessor as the phone's inbound stream. Its writeData
 * pushes a reply onto that stream before returning, whenever the phone writes a payload starting
 * with 0xD0. As the two tests show, the outcome depends on whether the proof in that reply equals
 * the third argument given to authenticate.
 */
package com.solraria.kaas.core.security.contactless.desfire;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireDataContainer;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.core.RxSecurityCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;

/**
 * Desfire authentication through DesfireAuthenticatorImpl, RxSecurityCore and the native stand-in;
 * the test's box answers an AUTH_REQUEST (0xD0) with its AUTH_PROOF (0xD1 || proof).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DesfireAuthenticatorImplTest {
    private final DesfireAuthenticatorImpl authenticator = new DesfireAuthenticatorImpl(new RxSecurityCore());

    private static DesfireCommunication box(byte... proof) {
        // A PublishProcessor keeps no history, so a reply pushed before the authenticator
        // subscribes to dataReceived is lost. The tests therefore rely on that subscription being
        // in place before the 0xD0 write.
        PublishProcessor<DesfireDataContainer> toPhone = PublishProcessor.create();
        return new DesfireCommunication() {
            @Override
            public Flowable<DesfireDataContainer> dataReceived() {
                return toPhone;
            }

            @Override
            public Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest request) {
                // Only the first payload byte is inspected. Any other write is acknowledged
                // without a reply, and an empty payload would throw ArrayIndexOutOfBoundsException
                // here.
                if (request.getPayload()[0] == (byte) 0xD0) {
                    // For example, proof {4, 5} gives the answer {0xD1, 4, 5}.
                    byte[] answer = new byte[proof.length + 1];
                    answer[0] = (byte) 0xD1;
                    System.arraycopy(proof, 0, answer, 1, proof.length);
                    toPhone.onNext(new DesfireDataContainer(answer));
                }
                // Every write is acknowledged with the first declared State constant, whatever the
                // payload.
                return Single.just(DesfireWriteDataResponse.build(DesfireWriteDataResponse.State.values()[0]));
            }
        };
    }

    @Test
    public void desfireAuthenticationCompletes() {
        // The box answers with proof {4, 5}, equal to the third argument, so authentication
        // completes with no error.
        DesfireAuthenticationState state = authenticator.authenticate(new byte[]{1, 2}, new byte[]{3}, new byte[]{4, 5}, box(new byte[]{4, 5})).blockingGet();
        assertEquals(DesfireAuthenticationState.AuthenticationStatus.AUTHENTICATION_COMPLETED, state.getStatus());
        assertEquals(DesfireAuthenticationState.AuthenticationError.NO_ERROR, state.getError());
    }

    @Test
    public void wrongProofFailsAuthentication() {
        // Proof {4, 6} differs from the third argument {4, 5} in its last byte, so authentication
        // ends failed with WRONG_RA_RECEIVED.
        DesfireAuthenticationState state = authenticator.authenticate(new byte[]{1, 2}, new byte[]{3}, new byte[]{4, 5}, box(new byte[]{4, 6})).blockingGet();
        assertEquals(DesfireAuthenticationState.AuthenticationStatus.AUTHENTICATION_FAILED, state.getStatus());
        assertEquals(DesfireAuthenticationState.AuthenticationError.WRONG_RA_RECEIVED, state.getError());
    }
}
