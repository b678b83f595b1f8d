/*
 * Puts nine callback interfaces on one class, from Firebase, the Google transport and Maps
 * libraries, Leanplum and Intercom, so one instance can be handed to any of them. The integer kind
 * is fixed at construction. Only b, apply and onKeysLoaded read it, and each tests a single value
 * and sends every other value to a fallback branch. The other methods act the same for every
 * instance. The companion keeps one shared instance for each kind from 0 to 20, so callers pass a
 * preset object instead of building one.
 */
package app.listeners

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.datatransport.Transformer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.components.OptionalProvider
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.perf.v1.PerfMetric
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.leanplum.Leanplum
import com.leanplum.internal.ApiConfigLoader
import io.intercom.android.sdk.state.State
import io.intercom.android.sdk.store.Store
import java.nio.charset.Charset

/** Shared callback object; [kind] selects what each method does. */
class MultiCallback(val kind: Int) :
    LibraryVersionComponent.VersionExtractor<Any?>,
    Deferred.DeferredHandler<Any?>,
    CrashlyticsReportJsonTransform.ObjectParser<Any?>,
    Transformer<Any?, Any?>,
    SuccessContinuation<ConfigFetchHandler.FetchResponse, Void>,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnMarkerClickListener,
    ApiConfigLoader.KeyListener,
    Store.Selector<Any?> {

    /**
     * For kind 0 the Context's system features are checked in order: TV, watch, automotive, then
     * embedded. A device reporting both TV and watch therefore gets "tv", and one with none of
     * them gets an empty string. Every other kind reads this app's installer package instead.
     */
    override fun b(p: Any?): String {
        return when(kind) {
            0 -> {
                val context = p as Context
                // SDK_INT gates the embedded check because that feature constant exists only from
                // API 26.
                val sdk = Build.VERSION.SDK_INT
                if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
                    "tv"
                } else if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)) {
                    "watch"
                } else if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
                    "auto"
                } else if (sdk >= 26 && context.packageManager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED)) {
                    "embedded"
                } else {
                    ""
                }
            }
            else -> {
                val context = p as Context
                // getInstallerPackageName is deprecated from API 30, and the suppression keeps
                // this call on every level.
                @Suppress("DEPRECATION") val installer =
                    context.packageManager.getInstallerPackageName(context.packageName)
                // The installer is null when none is recorded, and then an empty string is
                // returned instead of calling on.
                if (installer != null) {
                    FirebaseCommonRegistrar.a(installer)
                } else {
                    ""
                }
            }
        }

    }

    override fun c(provider: Provider<Any?>?) {
        // Only reads the shared handler; nothing else is done here.
        val handler = OptionalProvider.c
    }

    /**
     * Kind 11 expects a CrashlyticsReport, passes it through the sender's shared b.h and returns
     * the resulting string as UTF-8 bytes. Every other kind expects a PerfMetric. Handing an
     * object of the other type to an instance throws ClassCastException.
     */
    override fun apply(p: Any?): Any? {
        return when (kind) {
            11 -> {
                val report = p as CrashlyticsReport
                DataTransportCrashlyticsReportSender.b.h(report).toByteArray(Charset.forName("UTF-8"))
            }
            else -> {
                val metric = p as PerfMetric
                metric.r()
            }
        }
    }

    /**
     * Ignores kind; the input must be an Intercom State or the cast throws.
     */
    override fun transform(p: Any?): Any? = (p as State).programmaticCarouselState()

    override fun onMarkerClick(marker: Marker): Boolean {
        // Consume the click so the default marker behaviour does not run.
        return true
    }

    override fun onMapClick(position: LatLng) {
        // Map clicks are ignored.
    }

    /**
     * Ignores both the fetch response and kind, so every instance gives the same continuation.
     */
    override fun then(response: ConfigFetchHandler.FetchResponse?): Task<Void> {
        return Tasks.e(null)
    }

    /**
     * Kind 18 registers the loaded app id and key with Leanplum in production mode. Any other kind
     * uses development mode.
     */
    override fun onKeysLoaded(appId: String?, key: String?) {
        when (kind) {
            18 -> Leanplum.setAppIdForProductionMode(appId, key)
            else -> Leanplum.setAppIdForDevelopmentMode(appId, key)
        }
    }

    /**
     * Kinds without a branch of their own share the fallback branches, so many of these instances
     * behave alike.
     */
    companion object {
        /**
         * The only kind that takes the device-type branch of b.
         */
        @JvmField val DEVICE_TYPE_PROBE = MultiCallback(0)
        @JvmField val INSTANCE_1 = MultiCallback(1)
        @JvmField val INSTANCE_2 = MultiCallback(2)
        @JvmField val INSTANCE_3 = MultiCallback(3)
        @JvmField val INSTANCE_4 = MultiCallback(4)
        @JvmField val INSTANCE_5 = MultiCallback(5)
        @JvmField val INSTANCE_6 = MultiCallback(6)
        @JvmField val INSTANCE_7 = MultiCallback(7)
        @JvmField val INSTANCE_8 = MultiCallback(8)
        @JvmField val INSTANCE_9 = MultiCallback(9)
        @JvmField val INSTANCE_10 = MultiCallback(10)
        /**
         * The only kind that takes the Crashlytics branch of apply.
         */
        @JvmField val INSTANCE_11 = MultiCallback(11)
        @JvmField val INSTANCE_12 = MultiCallback(12)
        @JvmField val INSTANCE_13 = MultiCallback(13)
        /**
         * Map and marker click handling ignores kind, so any instance would behave the same in
         * this role.
         */
        @JvmField val MAP_CLICK_HANDLER = MultiCallback(14)
        @JvmField val MARKER_CLICK_HANDLER = MultiCallback(15)
        @JvmField val INSTANCE_16 = MultiCallback(16)
        @JvmField val INSTANCE_17 = MultiCallback(17)
        /**
         * The only instance that puts Leanplum into production mode.
         */
        @JvmField val INSTANCE_18 = MultiCallback(18)
        @JvmField val INSTANCE_19 = MultiCallback(19)
        @JvmField val INSTANCE_20 = MultiCallback(20)
    }
}
