package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.interceptor.VehicleDataInterceptor;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.core.repository.data.handler.RepositoryDataHandler;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.channel.desfire.DesfireChannelCallbacks;
import com.solraria.kaas.core.security.channel.tls.TlsChannelCallbacks;
import com.solraria.kaas.core.security.a.EcuCommandPrivate;
import com.solraria.kaas.core.security.core.DesfireAuthenticationState;
import com.solraria.kaas.core.security.core.DesfireReadDataResponse;
import com.solraria.kaas.core.security.core.TlsStatusMessage;
import com.solraria.kaas.core.security.core.TlsReadDataResponse;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.internal.a.Callable;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * One Consumer class for many callbacks: index selects the target in accept. Each shared constant
 * holds only its index, so it can be reused across subscriptions.
 */
public final class ConsumerDispatcher
implements Consumer {
    public static final ConsumerDispatcher ignoreNotification = new ConsumerDispatcher(0);
    public static final ConsumerDispatcher onRequestError = new ConsumerDispatcher(1);
    public static final ConsumerDispatcher handleVehicleData = new ConsumerDispatcher(2);
    public static final ConsumerDispatcher handleDataList = new ConsumerDispatcher(3);
    public static final ConsumerDispatcher handleEcuCommand = new ConsumerDispatcher(4);
    public static final ConsumerDispatcher handleEcuCommandError = new ConsumerDispatcher(5);
    public static final ConsumerDispatcher handleEcuCommandDone = new ConsumerDispatcher(6);
    public static final ConsumerDispatcher handleEcuCommandFailure = new ConsumerDispatcher(7);
    public static final ConsumerDispatcher handleSetId = new ConsumerDispatcher(8);
    public static final ConsumerDispatcher handleSetIdError = new ConsumerDispatcher(9);
    public static final ConsumerDispatcher handleTlsWriteData = new ConsumerDispatcher(10);
    public static final ConsumerDispatcher handleTlsWriteError = new ConsumerDispatcher(11);
    public static final ConsumerDispatcher handleEcuMessage = new ConsumerDispatcher(12);
    public static final ConsumerDispatcher handleEcuMessageError = new ConsumerDispatcher(13);
    public static final ConsumerDispatcher handleBooleanResult = new ConsumerDispatcher(14);
    public static final ConsumerDispatcher handleBooleanError = new ConsumerDispatcher(15);
    public static final ConsumerDispatcher handleSharedDeviceId = new ConsumerDispatcher(16);
    public static final ConsumerDispatcher handleSharedDeviceError = new ConsumerDispatcher(17);
    public static final ConsumerDispatcher handleDesfireWriteData = new ConsumerDispatcher(18);
    public static final ConsumerDispatcher handleDesfireWriteError = new ConsumerDispatcher(19);
    public static final ConsumerDispatcher handleSharedDeviceIdResult = new ConsumerDispatcher(20);
    public static final ConsumerDispatcher handleAuthenticationFailure = new ConsumerDispatcher(21);
    public static final ConsumerDispatcher handleSharedBoolean = new ConsumerDispatcher(22);
    public static final ConsumerDispatcher handleSharedBooleanError = new ConsumerDispatcher(23);
    public static final ConsumerDispatcher handleKaasList = new ConsumerDispatcher(24);
    public static final ConsumerDispatcher handleKaasError = new ConsumerDispatcher(25);
    public static final ConsumerDispatcher handleKaasBoolean = new ConsumerDispatcher(26);
    public static final ConsumerDispatcher handleKaasFailure = new ConsumerDispatcher(27);
    public static final ConsumerDispatcher handleCallableBoolean = new ConsumerDispatcher(28);
    public static final ConsumerDispatcher handleCallableResult = new ConsumerDispatcher(29);
    /**
     * Must match a case in accept. Any value without a case, including 29, falls to the default
     * branch.
     */
    public final int index;

    public ConsumerDispatcher(int n) {
        this.index = n;
    }

    @Override
    public final void accept(Object object) {
        // Each branch casts the item to the type its target expects; an item of another type
        // throws ClassCastException inside the stream.
        switch (this.index) {
            default: {
                // Reached by handleCallableResult (29) and by any index not listed below.
                Callable.logSendResultUnchecked((Boolean)object);
                return;
            }
            case 28: {
                Callable.logSendResultChecked((Boolean)object);
                return;
            }
            case 27: {
                KAAS.logSafetyCheckInterrupted((Throwable)object);
                return;
            }
            case 26: {
                KAAS.logSafeModeStart((Boolean)object);
                return;
            }
            case 25: {
                KAAS.reportKeySyncFailure((Throwable)object);
                return;
            }
            case 24: {
                KAAS.logKeySyncSuccess((List)object);
                return;
            }
            case 23: {
                DesfireChannelCallbacks.sessionCloseFailed((Throwable)object);
                return;
            }
            case 22: {
                DesfireChannelCallbacks.sessionClosed((Boolean)object);
                return;
            }
            case 21: {
                DesfireChannelCallbacks.authenticationFailed((Throwable)object);
                return;
            }
            case 20: {
                DesfireChannelCallbacks.authenticationStateChanged((DesfireAuthenticationState)object);
                return;
            }
            case 19: {
                DesfireChannelCallbacks.dataSendFailed((Throwable)object);
                return;
            }
            case 18: {
                DesfireChannelCallbacks.dataSent((DesfireWriteDataResponse)object);
                return;
            }
            case 17: {
                DesfireChannelCallbacks.dataReceiveFailed((Throwable)object);
                return;
            }
            case 16: {
                DesfireChannelCallbacks.dataReceived((DesfireReadDataResponse)object);
                return;
            }
            case 15: {
                TlsChannelCallbacks.invokeLogCloseFailure((Throwable)object);
                return;
            }
            case 14: {
                TlsChannelCallbacks.invokeLogSessionClosed((Boolean)object);
                return;
            }
            case 13: {
                TlsChannelCallbacks.invokeLogHandshakeFailure((Throwable)object);
                return;
            }
            case 12: {
                TlsChannelCallbacks.invokeLogStateChanged((TlsStatusMessage)object);
                return;
            }
            case 11: {
                TlsChannelCallbacks.invokeLogDataSendFailure((Throwable)object);
                return;
            }
            case 10: {
                TlsChannelCallbacks.invokeLogDataSent((TlsWriteDataResponse)object);
                return;
            }
            case 9: {
                TlsChannelCallbacks.invokeLogDataReceiveFailure((Throwable)object);
                return;
            }
            case 8: {
                TlsChannelCallbacks.invokeLogDataReceived((TlsReadDataResponse)object);
                return;
            }
            case 7: {
                com.solraria.kaas.core.security.a.EcuCommandPrivate.acceptEcuCommandFailure((Throwable)object);
                return;
            }
            case 6: {
                com.solraria.kaas.core.security.a.EcuCommandPrivate.acceptEcuCommandDone((EcuCommandPrivate)object);
                return;
            }
            case 5: {
                com.solraria.kaas.core.security.a.EcuCommandPrivate.acceptEcuCommandError((Throwable)object);
                return;
            }
            case 4: {
                com.solraria.kaas.core.security.a.EcuCommandPrivate.acceptEcuCommand((EcuCommandPrivate)object);
                return;
            }
            case 3: {
                RepositoryDataHandler.onDataList((List)object);
                return;
            }
            case 2: {
                VehicleDataInterceptor.logDiscover((DiscoverVehicleDataResponse)object);
                return;
            }
            // Cases 1 and 0 are used by writeRequest. Both end in methods with empty bodies, so
            // request writes and their errors are ignored.
            case 1: {
                SegProtocolImpl.onRequestWriteError((Throwable)object);
                return;
            }
            case 0: {
                SegProtocolImpl.onRequestWritten((byte[])object);
                return;
            }
        }
    }
}
