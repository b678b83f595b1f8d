package com.solraria.kaas.library.push;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Single;

/**
 * Firebase Cloud Messaging push notification controller
 * <p>
 * Returns the Firebase push token
 */
public class FirebasePushController implements PushController {

    @Override
    public Single<String> getPushToken() {
        // getInstance() runs as soon as getPushToken is called, because Single.just takes an
        // already computed value.
        return Single.just(FirebaseInstanceId.getInstance())
                .map(FirebasePushController::fetchPushToken);
    }

    /**
     * Get token from Firebase.
     *
     * @param firebaseInstanceId {@link FirebaseInstanceId} instance
     * @return token
     */
    static String fetchPushToken(FirebaseInstanceId firebaseInstanceId) {
        // Runs on subscription. If it returns null, map signals a NullPointerException error.
        return firebaseInstanceId.getToken();
    }

    /**
     * Push notifications are enabled so return true.
     *
     * @return true
     */
    @Override
    public boolean isEnabled() {
        return true;
    }


}
