/*
 * Packs many small callbacks into one class: each static constant fixes a mode, and each interface
 * method switches on that mode. Camera setup, SQLite event-store reads, response filters,
 * byte-array selectors and SDK-version extractors all live here. A constant is meaningful only
 * through the method that has a case for its mode; called through another method, it falls into
 * that method's default branch. get and onSchedule ignore mode entirely.
 */
package app.capture;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;

import androidx.arch.core.util.Function;
import androidx.camera.core.CameraX;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.amplitude.util.Provider;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataServiceImpl;
import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.c.SecurityControllerImpl;
import com.solraria.kaas.library.internal.a.Callable;
import com.solraria.kaas.library.internal.response.filter.ResponseFilters;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.AutoValue_TransportContext;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/** Several small callbacks in one class; the mode picks which one runs. */
public final class SwitchFunction
        implements
        Function,
        Provider,
        Predicate,
        BiFunction,
        TransportScheduleCallback,
        SQLiteEventStore.Function,
        LibraryVersionComponent.VersionExtractor {

    /**
     * Modes 0 to 2 return null whatever the input; IGNORE_CAPTURE_RESULT is used to turn a
     * finished precapture future into a null result.
     */
    public static final SwitchFunction IGNORE_LIST = new SwitchFunction(0);
    public static final SwitchFunction IGNORE_BOOLEAN = new SwitchFunction(1);
    public static final SwitchFunction IGNORE_CAPTURE_RESULT = new SwitchFunction(2);
    public static final SwitchFunction SET_CAMERA_X = new SwitchFunction(5);
    public static final SwitchFunction OK_HTTP_CLIENT_PROVIDER = new SwitchFunction(6);
    public static final SwitchFunction IS_NOTIFY_REQUEST = new SwitchFunction(7);
    public static final SwitchFunction IS_READ_NOTIFY_REQUEST = new SwitchFunction(8);
    public static final SwitchFunction SELECT_REQUEST_BYTES = new SwitchFunction(9);
    public static final SwitchFunction SELECT_RESPONSE_BYTES = new SwitchFunction(10);
    public static final SwitchFunction SELECT_DISCOVER_BYTES = new SwitchFunction(11);
    public static final SwitchFunction COMBINE_WRITE_RESPONSE = new SwitchFunction(12);
    public static final SwitchFunction CHECK_RESPONSE = new SwitchFunction(13);
    public static final SwitchFunction MATCHES_RESPONSE = new SwitchFunction(14);
    public static final SwitchFunction ACCEPTS_RESPONSE = new SwitchFunction(15);
    public static final SwitchFunction FILTER_RESPONSE = new SwitchFunction(16);
    public static final SwitchFunction IGNORE_SCHEDULE_RESULT = new SwitchFunction(18);

    public static final SwitchFunction LOAD_TRANSPORT_CONTEXTS = new SwitchFunction(19);
    public static final SwitchFunction OPEN_DB_TIMEOUT = new SwitchFunction(20);

    public static final SwitchFunction READ_LONG_OR_ZERO = new SwitchFunction(21);
    public static final SwitchFunction LOCK_TIMEOUT = new SwitchFunction(22);
    public static final SwitchFunction READ_TRANSPORT_CONTEXTS = new SwitchFunction(23);

    public static final SwitchFunction READ_LONG_OR_NULL = new SwitchFunction(24);
    public static final SwitchFunction HAS_ROWS = new SwitchFunction(25);

    public static final SwitchFunction MOVE_TO_NEXT = new SwitchFunction(26);

    public static final SwitchFunction CONCAT_BLOBS = new SwitchFunction(27);

    public static final SwitchFunction TARGET_SDK_VERSION = new SwitchFunction(28);
    public static final SwitchFunction MIN_SDK_VERSION = new SwitchFunction(29);

    public final int mode;

    public SwitchFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object input) {
        switch (mode) {
            case 0:
                return null;
            case 1:
                return null;
            case 2:
                return null;
            // Mode 5 changes shared state: it stores the CameraX in field b of the instance held
            // by ProcessCameraProvider.c and returns that same instance.
            case 5: {
                CameraX cameraX = (CameraX) input;
                ProcessCameraProvider processCameraProvider = ProcessCameraProvider.c;
                processCameraProvider.b = cameraX;
                return processCameraProvider;
            }
            // The join keeps only transport contexts with at least one event, and distinct drops
            // repeats from contexts with several events; the cursor goes to n along with mode 23,
            // whose case builds one context per row.
            case 19: {
                SQLiteDatabase db = (SQLiteDatabase) input;
                return SQLiteEventStore.n(db.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]), READ_TRANSPORT_CONTEXTS);
            }
            // Modes 20 and 22 never return: each wraps the given Throwable in a
            // SynchronizationException and throws it.
            case 20: {
                Throwable ex = (Throwable) input;
                throw new SynchronizationException("Timed out while trying to open db.", ex);
            }
            // Reads column 0 of the first row; an empty cursor gives 0L here, while mode 24 gives
            // null.
            case 21: {
                Cursor cursor = (Cursor) input;
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }
            case 22: {
                Throwable ex2 = (Throwable) input;
                throw new SynchronizationException("Timed out while trying to acquire the lock.",
                        ex2);
            }
            case 23: {
                Cursor cursor = (Cursor) input;
                ArrayList list = new ArrayList<>();
                // Column 0 (_id) is not read; each row builds one context from columns 1 to 3.
                while (cursor.moveToNext()) {
                    TransportContext.Builder builder = TransportContext.a();
                    builder.b(cursor.getString(1));
                    builder.c(PriorityMapping.b(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // Extras are stored as Base64 text and decoded with flag 0, the DEFAULT
                    // option; a NULL column stays null.
                    byte[] decodedExtras = extras == null ? null : Base64.decode(extras, 0);
                    // The builder is cast to its AutoValue type so that b_4 can be written
                    // directly; the cast fails if TransportContext.a() returns any other builder.
                    AutoValue_TransportContext.Builder autoValueBuilder = (AutoValue_TransportContext.Builder) builder;
                    autoValueBuilder.b_4 = decodedExtras;
                    list.add(autoValueBuilder.a());
                }
                return list;
            }
            case 24: {
                Cursor cursor = (Cursor) input;
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
            }
            case 25: {
                Cursor cursor = (Cursor) input;
                // Checks the row count without moving the cursor, so a later read still starts
                // before the first row.
                return cursor.getCount() > 0;
            }
            case 26:
                // Advances one row and reports whether a row was there.
                return ((Cursor) input).moveToNext();

            // The default serves mode 27 and every mode without its own case above.
            default: {
                // Concatenates the blobs of all rows into one array
                Cursor cursor = (Cursor) input;
                // Two passes: the first gathers the blobs and sums their lengths, so the result
                // can be allocated once at the exact size.
                ArrayList list = new ArrayList<>();
                int total = 0;
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    list.add(blob);
                    total += blob.length;
                }
                byte[] result = new byte[total];
                int offset = 0;
                // For example, blobs of 3 and 5 bytes give an 8-byte array, with the first at
                // offset 0 and the second at offset 3; no rows give an empty array.
                for (int i = 0; i < list.size(); i++) {
                    byte[] chunk = (byte[]) list.get(i);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
            }
        }
    }

    /**
     * Returns a new OkHttpClient on every call whatever the mode, so callers get no shared
     * instance.
     */
    @Override
    public Object get() {
        return new OkHttpClient();
    }


    @Override
    public boolean test(Object response) {
        // Each mode passes the response to a static check; the cast must match, with modes 7 and 8
        // needing a SegResponse and the others a Response, or a ClassCastException is thrown.
        switch (mode) {
            case 7:
                return TransferServiceImpl.isNotifyRequest((SegResponse) response);
            case 8:
                return TransferServiceImpl.isReadNotifyRequest((SegResponse) response);
            case 13:
                return Callable.checkResponse((Response) response);
            case 14:
                return ResponseFilters.matchesResponse((Response) response);
            case 15:
                return ResponseFilters.acceptsResponse((Response) response);
            // Mode 16 and any mode without a case land here.
            default:
                return ResponseFilters.filterResponse((Response) response);
        }
    }

    @Override
    public Object apply(Object t1, Object t2) {
        // Modes 9 to 11 pass two byte arrays to the vehicle-data service's static selectors; mode
        // 12, and any other mode, combines a write response with an authentication state.
        switch (mode) {
            case 9:
                return VehicleDataServiceImpl.selectRequestBytes((byte[]) t1, (byte[]) t2);
            case 10:
                return VehicleDataServiceImpl.selectResponseBytes((byte[]) t1, (byte[]) t2);
            case 11:
                return VehicleDataServiceImpl.selectDiscoverBytes((byte[]) t1, (byte[]) t2);
            default:
                return SecurityControllerImpl.combineWithAuthenticationState((DesfireWriteDataResponse) t1, (DesfireAuthenticationState) t2);
        }

    }

    /**
     * Any exception reported here is dropped without logging or rethrowing.
     */
    @Override
    public void onSchedule(Exception e) {
        // Do nothing
    }

    @Override
    public String extract(Object context) {
        switch (mode) {
            // Mode 28 returns targetSdkVersion as text, or "" when the context has no
            // ApplicationInfo.
            case 28:
                final ApplicationInfo info = ((Context) context).getApplicationInfo();
                return (info != null) ? String.valueOf(info.targetSdkVersion) : "";
            default:
                final ApplicationInfo infoMin = ((Context) context).getApplicationInfo();
                // ApplicationInfo.minSdkVersion exists only from API 24 (N), so older devices
                // yield "", as a missing ApplicationInfo does.
                if (infoMin != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return String.valueOf(infoMin.minSdkVersion);
                } else {
                    return "";
                }

        }
    }

}
