package com.solraria.kaas.ble;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The BLE client graph that KaasBleClient.create(Context) builds (hand-wired in DaggerClientComponent).
 */
public interface ClientComponent {

    KaasBleClient kaasBleClient();

    /**
     * Client-wide bindings: the RxAndroidBle client of the context, the pool that gives each
     * connection's transfer-queue loop its own thread (a loop never ends, so a single thread would
     * serve only the first connection), and the single thread of the Bluetooth interaction.
     */
    final class ClientModule {
        private final Context context;

        public ClientModule(Context context) {
            this.context = context;
        }

        RxBleClient provideRxBleClient() {
            return RxBleClient.create(context);
        }

        static ExecutorService provideConnectionQueueExecutorService() {
            return Executors.newCachedThreadPool();
        }

        static ExecutorService provideBluetoothInteractionExecutorService() {
            return Executors.newSingleThreadExecutor();
        }

        static Scheduler provideBluetoothInteractionScheduler(ExecutorService executorService) {
            return Schedulers.from(executorService);
        }
    }
}
