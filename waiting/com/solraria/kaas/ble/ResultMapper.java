package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.auth.AuthServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.mapper.SprotMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegFile;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.ecu.EcuMessageVersion;
import com.solraria.kaas.core.repository.data.ecu.EncodedCommand;
import com.solraria.kaas.core.repository.data.ecu.BluetoothNameCommand;
import com.solraria.kaas.core.repository.net.EcuCommandPrivate;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

import retrofit2.Response;

/**
 * One Function class serves many pipelines: each constant fixes index, and apply dispatches on it.
 * The input must have the type its case casts to, or apply throws ClassCastException.
 */
public final class ResultMapper implements Function {
    public static final ResultMapper STATE_MAPPER = new ResultMapper(0);
    public static final ResultMapper RABBIT_PASS_THROUGH_A = new ResultMapper(1);
    public static final ResultMapper RABBIT_PASS_THROUGH_C = new ResultMapper(2);
    public static final ResultMapper RABBIT_PASS_THROUGH_B = new ResultMapper(3);
    public static final ResultMapper AUTH_PASS_THROUGH_RECEIVE = new ResultMapper(4);
    public static final ResultMapper TRANSFER_TO_RESPONSE = new ResultMapper(5);
    public static final ResultMapper SPROT_TO_RESPONSE = new ResultMapper(6);
    public static final ResultMapper RCK_TWO_WRAP_TRANSFER_SOURCE = new ResultMapper(7);
    public static final ResultMapper RCK_TWO_WRAP_AUTH_SOURCE = new ResultMapper(8);
    public static final ResultMapper BLUETOOTH_NAME_SET_ENCODED_COMMAND = new ResultMapper(9);
    public static final ResultMapper ECU_VERSION_SET_ENCODED_COMMAND = new ResultMapper(10);
    public static final ResultMapper SUCCESSFUL_REVOCATION = new ResultMapper(11);
    public static final ResultMapper ECU_VERSION_ENCODE_COMMAND = new ResultMapper(12);
    public static final ResultMapper ECU_VERSION_GET_ENCODED_COMMAND = new ResultMapper(13);
    public static final ResultMapper ECU_MESSAGE_VERSIONS_MAPPER = new ResultMapper(14);
    public static final ResultMapper ENCODED_COMMANDS_MAPPER = new ResultMapper(15);
    public static final ResultMapper ECU_MESSAGES_MAPPER = new ResultMapper(16);
    public static final ResultMapper SUCCESS_CHECK_ERROR_SOURCE = new ResultMapper(17);
    public static final ResultMapper IS_SUCCESSFUL = new ResultMapper(18);
    public static final ResultMapper VIRTUAL_KEYS_ERROR_SOURCE = new ResultMapper(19);
    public static final ResultMapper VIRTUAL_KEYS_BODY = new ResultMapper(20);
    public static final ResultMapper CREATED_KEY_ERROR_SOURCE = new ResultMapper(21);
    public static final ResultMapper CREATED_KEY_BODY = new ResultMapper(22);
    public static final ResultMapper ECU_MESSAGES_ERROR_SOURCE = new ResultMapper(23);
    public static final ResultMapper ECU_MESSAGES_BODY = new ResultMapper(24);
    public static final ResultMapper RESPONSE_SUCCESS_ERROR_SOURCE = new ResultMapper(25);
    public static final ResultMapper RESPONSE_SUCCESSFUL = new ResultMapper(26);
    public static final ResultMapper SERVER_TIME_ERROR_SOURCE = new ResultMapper(27);
    public static final ResultMapper SERVER_TIME_BODY = new ResultMapper(28);
    public static final ResultMapper SERVER_TIME_MILLIS = new ResultMapper(29);
    /**
     * The constructor is public, so any index outside 0 to 28 reaches the default branch.
     */
    public final int index;

    @Override
    public final Object apply(Object obj) {
        // Several indexes share a body: 10 and 12 are identical, 18 and 26 are identical, and the
        // odd indexes 17 to 27 all call errorSourceOf.
        switch (index) {
            case 0:
                // observeStateChanges uses this case to turn RxBleClient.State into State.
                return KaasBleClientImpl.stateMapper((RxBleClient.State) obj);
            case 1:
                return RabbitBleConnection.passThroughObservableA((Observable) obj);
            case 2:
                return RabbitBleConnection.passThroughObservableC((Observable) obj);
            case 3:
                return RabbitBleConnection.passThroughObservableB((Observable) obj);
            case 4:
                return AuthServiceImpl.passThroughReceive((Observable) obj);
            case 5:
                return TransferServiceImpl.toResponse((SegResponse) obj);
            case 6:
                return SprotMapper.toResponse((SegFile) obj);
            case 7:
                return RckTwoBleConnection.wrapTransferSource((Observable) obj);
            case 8:
                return RckTwoBleConnection.wrapAuthSource((Observable) obj);
            case 9:
                return ((BluetoothNameCommand) obj).setEncodedCommand();
            case 10:
                return ((EcuMessageVersion) obj).setEncodedCommand();
            case 11:
                return VirtualKeyDataRepository.successfulRevocation((RevokeVirtualKeyJsonResponse) obj);
            case 12:
                return ((EcuMessageVersion) obj).setEncodedCommand();
            case 13:
                return ((EcuMessageVersion) obj).getEncodedCommand();
            case 14:
                return EncodedCommand.mapEcuMessageVersions((List) obj);
            case 15:
                return EncodedCommand.mapEncodedCommands((List) obj);
            case 16:
                return EncodedCommand.mapEcuMessages((List) obj);
            case 17:
                return EcuCommandPrivate.errorSourceOf((Throwable) obj);
            case 18:
                // Boxed because apply returns Object.
                return Boolean.valueOf(((Response) obj).isSuccessful());
            case 19:
                return EcuCommandPrivate.errorSourceOf((Throwable) obj);
            case 20:
                // Retrofit's body() returns null for unsuccessful responses, so these cases can
                // yield null, which RxJava rejects from a map function.
                return (GetVirtualKeysJsonResponse) ((Response) obj).body();
            case 21:
                return EcuCommandPrivate.errorSourceOf((Throwable) obj);
            case 22:
                return (CreateVirtualKeyJsonResponse) ((Response) obj).body();
            case 23:
                return EcuCommandPrivate.errorSourceOf((Throwable) obj);
            case 24:
                return (GetEcuMessagesJsonResponse) ((Response) obj).body();
            case 25:
                return EcuCommandPrivate.errorSourceOf((Throwable) obj);
            case 26:
                return Boolean.valueOf(((Response) obj).isSuccessful());
            case 27:
                return EcuCommandPrivate.errorSourceOf((Throwable) obj);
            case 28:
                return (ServerTimeJsonResponse) ((Response) obj).body();
            // SERVER_TIME_MILLIS (29) relies on this default. Any unlisted index also lands here
            // and casts its input to ServerTimeJsonResponse.
            default:
                return EcuCommandPrivate.timestampMillisOf((ServerTimeJsonResponse) obj);
        }
    }

    public ResultMapper(int i) {
        this.index = i;
    }
}
