/*
 * A JUnit rule that gives each test an empty database, a running backend server and a bound
 * CalleBexService. before() clears four model tables, points the sandbox URL at the server,
 * registers the service's binder with Robolectric and binds it; the reference arrives in `service`
 * once the main looper runs. after() stops the server. await lets a test pump the main looper
 * while the service finishes work off the main thread.
 */
package com.callebex.sdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.activeandroid.query.Delete;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.stub.OtaBackendServer;
import java.util.concurrent.Callable;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/** Starts the OTA backend stand-in, points the sandbox URL at it and binds CalleBexService as the app does. */
public class OtaServiceRule extends ExternalResource {
    public final OtaBackendServer server = new OtaBackendServer();
    public CalleBexService service;

    @Override
    protected void before() throws Throwable {
        // Rows left by an earlier test would otherwise leak into this one, because the database
        // outlives a single test.
        for (Class<? extends com.activeandroid.Model> t : new Class[]{Key.class, VirtualKey.class, LogAction.class, VehicleSynthesis.class}) {
            new Delete().from(t).execute();
        }
        // Set before the service is set up, so it starts out pointed at the address that
        // server.start() returns.
        Url.SANDBOX.setBaseUrl(server.start());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CalleBexService.class);
        // Under Robolectric, bindService delivers a binder only if one is registered for the
        // component, so the set-up service's own onBind result is registered first.
        CalleBexService created = Robolectric.setupService(CalleBexService.class);
        ShadowApplication app = shadowOf((android.app.Application) context);
        app.setComponentNameAndServiceForBindService(new ComponentName(context, CalleBexService.class), created.onBind(intent));
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // This cast throws ClassCastException if the service returns any other binder
                // type.
                service = ((CalleBexService.SekorBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper, so `service` stays null until this idle
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the service answers from its executor). */
    public void await(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of about 10 ms, so roughly 5 s; if the condition never holds the
        // method still returns normally and the caller's own assertions must catch it.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle delivers anything posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
