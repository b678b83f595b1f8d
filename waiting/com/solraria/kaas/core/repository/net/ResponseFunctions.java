/*
 * Maps values in reactive streams through one Function class whose final index picks a branch of a
 * switch, with a pre-built constant for each index. Indexes 0 to 9 serve network calls, pairing an
 * error-mapping step with a body-unwrapping step for each of five endpoints. Indexes 10 to 28 hand
 * inputs to SecurityMapper, KeyMapper, FailureMapper or DeviceStateMapper, build objects from
 * bytes, or pull data out of transaction and container objects. Any other index wraps bytes in a
 * CipheredDataContainer. Instances hold nothing but the index, so one constant can be reused
 * across streams with no per-use setup.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;
import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.DesfireDataContainer;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.core.security.core.AuthenticationState;
import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.core.TlsStatusMessage;
import com.solraria.kaas.core.security.core.EncodedCommandData;
import com.solraria.kaas.core.security.core.SerialNumberQuery;
import com.solraria.kaas.core.security.core.SerialNumberUpdate;
import com.solraria.kaas.core.security.mapping.KeyMapper;
import com.solraria.kaas.core.security.mapping.SecurityMapper;
import com.solraria.kaas.core.security.mapping.device.DeviceStateMapper;
import com.solraria.kaas.core.security.mapping.failure.FailureMapper;
import com.solraria.kaas.core.security.mapping.key.KeyData;
import com.solraria.kaas.core.security.transaction.SecurityTransaction;

import io.reactivex.functions.Function;

import retrofit2.Response;

/**
 * Shared stateless mapping functions, selected by index.
 */
public final class ResponseFunctions implements Function {
    /**
     * Each constant's index must match its case in apply, so renumbering a constant changes which
     * mapping it runs. Indexes 0 to 9 come in pairs per endpoint: the even index maps a Throwable
     * through mapError and the odd index unwraps a Retrofit Response body.
     */
    public static final ResponseFunctions middlewareKeyError = new ResponseFunctions(0);
    public static final ResponseFunctions middlewareKeyBody = new ResponseFunctions(1);
    public static final ResponseFunctions updateVirtualKeyError = new ResponseFunctions(2);
    public static final ResponseFunctions updateVirtualKeyBody = new ResponseFunctions(3);
    public static final ResponseFunctions revokeVirtualKeyError = new ResponseFunctions(4);
    public static final ResponseFunctions revokeVirtualKeyBody = new ResponseFunctions(5);
    public static final ResponseFunctions ecuMessagesError = new ResponseFunctions(6);
    public static final ResponseFunctions ecuMessagesBody = new ResponseFunctions(7);
    public static final ResponseFunctions rtcSyncError = new ResponseFunctions(8);
    public static final ResponseFunctions rtcSyncBody = new ResponseFunctions(9);
    /**
     * From index 10 on there is no pairing, and neighbouring constants can expect unrelated input
     * types.
     */
    public static final ResponseFunctions authenticationStateMapper = new ResponseFunctions(10);
    public static final ResponseFunctions serialNumberQueryMapper = new ResponseFunctions(11);
    public static final ResponseFunctions unencryptedDataWrapper = new ResponseFunctions(12);
    public static final ResponseFunctions ecuMessageMapper = new ResponseFunctions(13);
    public static final ResponseFunctions transactionPayloadExtractor = new ResponseFunctions(14);
    public static final ResponseFunctions bytesMapper = new ResponseFunctions(15);
    public static final ResponseFunctions encodedCommandDataMapper = new ResponseFunctions(16);
    public static final ResponseFunctions transactionContentExtractor = new ResponseFunctions(17);
    public static final ResponseFunctions serialNumberUpdateMapper = new ResponseFunctions(18);
    public static final ResponseFunctions transactionMapper = new ResponseFunctions(19);
    public static final ResponseFunctions secondEcuMessageMapper = new ResponseFunctions(20);
    public static final ResponseFunctions cipheredDataExtractor = new ResponseFunctions(21);
    public static final ResponseFunctions failureMapper = new ResponseFunctions(22);
    public static final ResponseFunctions desfirePayloadExtractor = new ResponseFunctions(23);
    public static final ResponseFunctions deviceStateMapper = new ResponseFunctions(24);
    public static final ResponseFunctions desfireWriteRequestBuilder = new ResponseFunctions(25);
    public static final ResponseFunctions keyDataMapper = new ResponseFunctions(26);
    public static final ResponseFunctions keypairMapper = new ResponseFunctions(27);
    public static final ResponseFunctions tlsPayloadMapper = new ResponseFunctions(28);
    public static final ResponseFunctions cipheredDataWrapper = new ResponseFunctions(29);

    /**
     * Set once in the constructor and read by every call to apply, so a constant always runs the
     * same branch.
     */
    public final int index;

    /**
     * Public, so callers can build an index without a named constant. An index at or above 29, or
     * any negative one, reaches the default branch and is cast as byte[].
     */
    public ResponseFunctions(int index) {
        this.index = index;
    }

    @Override
    public final Object apply(Object o) {
        // Every branch casts its input without checking it, so a wrong input type throws
        // ClassCastException inside the stream.
        switch (index) {
            // The mapped error is returned, not thrown, so what happens next depends on the stream
            // operator this function is handed to.
            case 0:
                return RestApiImpl.mapError((Throwable) o);
            case 1:
                // Retrofit's body() is null for a non-2xx response, and RxJava rejects a null from
                // a mapping function with NullPointerException.
                return (GetMiddlewarePublicKeyJsonResponse) ((Response) o).body();
            case 2:
                return RestApiImpl.mapError((Throwable) o);
            // For example, updateVirtualKeyBody carries index 3 and lands here, returning the body
            // as an UpdateVirtualKeyJsonResponse.
            case 3:
                // The cast on the body is checked at runtime too, so a Response carrying some
                // other body type also throws ClassCastException.
                return (UpdateVirtualKeyJsonResponse) ((Response) o).body();
            case 4:
                return RestApiImpl.mapError((Throwable) o);
            case 5:
                return (RevokeVirtualKeyJsonResponse) ((Response) o).body();
            case 6:
                return RestApiImpl.mapError((Throwable) o);
            case 7:
                return (GetEcuMessagesJsonResponse) ((Response) o).body();
            case 8:
                return RestApiImpl.mapError((Throwable) o);
            case 9:
                return (GetRtcSyncJsonResponse) ((Response) o).body();
            // Cases 10 and 24 both accept an AuthenticationState but use different mappers, so
            // picking the wrong constant gives a different result type with no error at this
            // point.
            case 10:
                return SecurityMapper.fromAuthenticationState((AuthenticationState) o);
            case 11:
                return SecurityMapper.fromSerialNumberQuery((SerialNumberQuery) o);
            // Cases 12, 15, 25 and the default all accept a byte array, so a wrong constant here
            // is not caught by the cast.
            case 12:
                return new UnencryptedData((byte[]) o);
            case 13:
                // Cases 13 and 20 apply the same mapping, so either constant gives the same
                // result.
                return SecurityMapper.fromEcuMessage((TlsStatusMessage) o);
            // Cases 14, 17 and 19 all take a SecurityTransaction: 14 and 17 return two different
            // getters, while 19 hands the whole transaction to SecurityMapper.
            case 14:
                return ((SecurityTransaction) o).getPayload();
            case 15:
                return SecurityMapper.fromBytes((byte[]) o);
            case 16:
                return SecurityMapper.fromEncodedCommandData((EncodedCommandData) o);
            case 17:
                return ((SecurityTransaction) o).getContent();
            case 18:
                return SecurityMapper.fromSerialNumberUpdate((SerialNumberUpdate) o);
            case 19:
                return SecurityMapper.fromTransaction((SecurityTransaction) o);
            case 20:
                return SecurityMapper.fromEcuMessage((TlsStatusMessage) o);
            case 21:
                return ((CipheredDataContainer) o).getData();
            // Unlike the even indexes below 10, which use RestApiImpl.mapError, this Throwable
            // goes through FailureMapper, so the two error paths can yield different types.
            case 22:
                return FailureMapper.fromThrowable((Throwable) o);
            case 23:
                return ((DesfireDataContainer) o).getPayload();
            case 24:
                return DeviceStateMapper.fromAuthenticationState((AuthenticationState) o);
            case 25:
                return DesfireWriteDataRequest.build((byte[]) o);
            case 26:
                return KeyMapper.fromKeyData((KeyData) o);
            case 27:
                return KeyMapper.fromKeypair((EccKeypair) o);
            // Case 28 is the last explicit index; index 29, the constant cipheredDataWrapper, has
            // no case of its own and is served by the default, so adding a case 29 would take that
            // constant away from the default branch.
            case 28:
                return ((TlsDataContainer) o).getPayload();
            // Wraps raw bytes in a new CipheredDataContainer. Case 21 does the reverse, taking the
            // data back out of a container.
            default:
                return new CipheredDataContainer((byte[]) o);
        }
    }
}
