/*
 * Binds the app's main process to CalleBexService and hands the bound service to callers, either
 * at once through the getters or later through ServiceStateCallback listeners. Listeners wait in
 * serviceStateListeners. When mConnection reports the binder, the service is stored, isBounded is
 * set, and the queued listeners are posted to the main looper and removed. A listener added after
 * binding is dispatched at once. On disconnect the flag is cleared and binding starts again.
 */
package com.callebex.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.Api;
import com.callebex.sdk.service.Ble;
import com.callebex.sdk.service.Core;
import com.callebex.sdk.service.Nfc;
import com.callebex.sdk.service.CalleBexService;
import com.callebex.sdk.service.core.callback.ServiceStateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Application that binds to {@link CalleBexService} and notifies listeners once the service is ready.
 */
public class CalleBexApplication
        extends KeycoreApplication
        implements ICalleBexApplication, OtaNotificationInterface {
    private final static String TAG = "CalleBexApplication";

    // region PRIVATE ATTRIBUTS
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Service connection
    private boolean      isBounded;
    /**
     * Set only in onServiceConnected. The four getters return it as Api, Ble, Core or Nfc, so the
     * service type is assignable to all four.
     */
    private CalleBexService mCalleBexService;

    /**
     * List of callbacks to notify when service is ready.
     */
    private ArrayList<ServiceStateCallback> serviceStateListeners;

    // endregion

    /**
     * Ctor
     */
    public CalleBexApplication() {
        isBounded = false;
        serviceStateListeners = new ArrayList<>();
    }

    // region ICalleBexApplication

    @Override
    public Api getApi() {
        // Returns null, and logs an error, if called before the connection arrives;
        // getApi(callback) waits for it instead.
        return getCalleBexService();
    }

    @Override
    public Ble getBle() {
        return getCalleBexService();
    }

    @Override
    public Core getCore() {
        return getCalleBexService();
    }

    @Override
    public Nfc getNfc() {
        return getCalleBexService();
    }

    @Override
    public Notification getNotification() {
        return super.getNotification();
    }

    /**
     * Each callback variant goes through setOnListenService, so the listener always receives the
     * whole CalleBexService.
     */
    @Override
    public void getApi(ServiceStateCallback callback) {
        setOnListenService(callback);
    }

    @Override
    public void getBle(ServiceStateCallback callback) {
        setOnListenService(callback);
    }

    @Override
    public void getCore(ServiceStateCallback callback) {
        setOnListenService(callback);
    }

    @Override
    public void getNfc(ServiceStateCallback callback) {
        setOnListenService(callback);
    }

    @Override
    public void setNotification(Notification notification) {
        super.setNotification(notification);
    }

    @Override
    public void setOnListenService(ServiceStateCallback callback) {
        if (callback == null) {
            return;
        }

        // The listener stays queued until dispatchServiceState removes it, so it fires once.
        serviceStateListeners.add(callback);

        // onServiceConnected has already run here, so nothing else would flush the queue; this
        // listener and any others still waiting are posted now.
        if (isBounded) {
            dispatchServiceState();
        }
    }
    // endregion

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs in every process of the app, and only the main process binds,
        // so other processes do not open a second connection.
        if (!isApplicationMainProcess()) {
            OtaLogger.log(Log.WARN, TAG,
                        TAG + " detected non regular thread start, not binding again to service");
            return;
        }

        // Queued first, so the first dispatch logs onServiceReady before the other listeners run.
        serviceStateListeners.add(new ServiceStateCallback() {
            @Override
            public void onServiceReady(CalleBexService calleBexService) {
                OtaLogger.log(Log.WARN, TAG, "onServiceReady()");
            }
        });

        // On a normal first start isBounded is false and binding begins; otherwise the queued
        // listeners are flushed.
        if (!isBounded) {
            boundService();
        }
        else {
            dispatchServiceState();
        }
    }

    /**
     * Check if application is started in main process and not in some other component
     *
     * @return True is started in main process
     */
    private boolean isApplicationMainProcess() {
        String packageName = getApplicationContext().getPackageName();
        int    pid         = Process.myPid();

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();

        // The process counts as main only when the entry with this pid has the package name,
        // compared ignoring case.
        if ((list != null) && !list.isEmpty()) {
            String processName = "";
            for (ActivityManager.RunningAppProcessInfo rap : list) {
                if (rap.pid == pid) {
                    processName = rap.processName;
                    break;
                }
            }
            return packageName.equalsIgnoreCase(processName);
        }

        // no process list available, assume main process
        return true;
    }

    /**
     * Shared by the four getters; it logs at ERROR level on each call made before the service is
     * bound.
     */
    private CalleBexService getCalleBexService() {
        CalleBexService calleBexService = null;

        if (mCalleBexService == null) {
            OtaLogger.log(Log.ERROR, TAG, "CalleBexService not yet ready...");
        }
        else {
            calleBexService = mCalleBexService;
        }

        return calleBexService;
    }

    private void dispatchServiceState() {
        // Iterates a shallow clone because each callback is removed from the live list, and
        // removing from an ArrayList during for-each iteration would throw
        // ConcurrentModificationException.
        for (final ServiceStateCallback callback : (ArrayList<ServiceStateCallback>) serviceStateListeners.clone()) {
            if (callback == null) {
                return;
            }
            // Callbacks run later on the main thread and read mCalleBexService when they run, not
            // when they are posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onServiceReady(mCalleBexService);
                }
            });
            serviceStateListeners.remove(callback);
        }
    }

    private void boundService() {
        Intent service = new Intent(this, CalleBexService.class);

        // BIND_AUTO_CREATE creates the service if needed; the binder arrives asynchronously in
        // mConnection.onServiceConnected.
        bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // A binder of another class makes this cast throw ClassCastException, which is
                // caught and logged below; a null binder casts to null.
                CalleBexService.SekorBinder calleBexService = (CalleBexService.SekorBinder) binder;

                if(calleBexService != null)
                {
                    OtaLogger.log(Log.INFO, TAG, "onServiceConnected()");
                    mCalleBexService = calleBexService.getService();
                    // The flag is set before dispatch, so listeners added from now on are
                    // dispatched straight away instead of being queued.
                    isBounded = true;

                    dispatchServiceState();
                }
                else
                {
                    OtaLogger.log(Log.ERROR, TAG, "onServiceConnected() but could not get service instance from IBinder.class");
                }

            }
            catch (Exception ex) {
                OtaLogger.log(Log.ERROR, TAG, "onServiceConnected() Binding another service ?");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            OtaLogger.log(Log.INFO, TAG, "Service has been disconnected, try to reconnect now...");

            // With the flag cleared, new listeners queue until the rebind completes and
            // onServiceConnected flushes them.
            isBounded = false;
            boundService();
        }
    };
}
