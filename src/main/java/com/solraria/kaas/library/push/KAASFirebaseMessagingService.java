/*
 * Receives Firebase Cloud Messaging callbacks and forwards two kinds of event to the shared KAAS
 * instance. A message whose data map holds the value SYNCHRONISATION becomes a synchronisation
 * PushMessage, and a refreshed token goes to onTokenRefresh. Both are forwarded only while a
 * session is opened; otherwise they are just logged. A NotInitializedException raised on either
 * path is logged, not rethrown.
 */
package com.solraria.kaas.library.push;

import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.logging.Plop;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.Single;

/**
 * Synchronisation is the only handled push action
 */
public class KAASFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * This is matched against the values of the data map, not its keys, so an entry under any key
     * counts if its value is SYNCHRONISATION.
     */
    public static final String KEY_SYNCHRONISATION = "SYNCHRONISATION";

    /**
     * Dump push message to String
     *
     * @param message {@link RemoteMessage}
     */
    private String dumpRemoteMessage(RemoteMessage message) {

        StringBuilder sb = new StringBuilder("RemoteMessage: ");

        if (null != message && null != message.getData()) {
            // Data types can be: Map<String,String>
            sb.append("Data=[");
            for (String key : message.getData().keySet()) {
                // Each entry is followed by ", ", so the last one keeps a trailing separator. For
                // data {a=1} the result is "RemoteMessage: Data=[a=1, ]".
                sb.append(key).append("=").append(message.getData().get(key)).append(", ");
            }
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Is this push message for synchronisation
     *
     * @param message {@link RemoteMessage}
     */
    private boolean isKeycorePushForSynchronisation(RemoteMessage message) {
        return null != message && null != message.getData()
                && message.getData().containsValue(KEY_SYNCHRONISATION);
    }

    /**
     * Push message was received
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Plop.d("Push notification received! Push message: %s", dumpRemoteMessage(message));

        try {
            if (isKeycorePushForSynchronisation(message)) {
                KAAS kaas = KAAS.shared;

                // Forward the synchronisation push only if a session is opened

                if (kaas.isSessionOpened()) {
                    kaas.onNotificationReceive(PushMessage.createForSynchronisation());
                }
            }

        } catch (NotInitializedException e) {
            Plop.e(e);
        }
    }

    /**
     * Push token refreshed
     */
    @Override
    public void onNewToken(String s) {
        Plop.d("Refreshed token: %s", s);
        try {
            KAAS kaas = KAAS.shared;

            // Subscribing starts the token update. Its result or error is only logged by the two
            // static handlers below, and the subscription is not kept.
            if(kaas.isSessionOpened()){
                ((Single<Boolean>) kaas.onTokenRefresh(s).reactivex())
                        .subscribe(KAASFirebaseMessagingService::logTokenUpdateSuccess, KAASFirebaseMessagingService::logTokenUpdateFailure);
            }
        } catch (NotInitializedException ex) {
            Plop.e(ex);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected static void logTokenUpdateSuccess(Boolean result) {
        Plop.d("Token update was successful: %b", result);
    }

    @SuppressWarnings("WeakerAccess")
    protected static void logTokenUpdateFailure(Throwable throwable) {
        Plop.e(throwable, "Token update failed.");
    }

}
