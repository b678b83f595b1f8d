/*
 * Builds a Retrofit client and turns each REST call into an RxJava Single that yields mapped
 * domain objects. baseUrl creates the RestApiService through createService; the client shares one
 * signing interceptor and one logging interceptor and uses the injected timeout, pinning and log
 * level. setAuthentication updates the signing interceptor. Every request method runs the same
 * chain: toErrorSource wraps transport errors, ResponseErrorFunction turns unsuccessful responses
 * into exceptions, and retry re-issues the call while shouldRetry allows it. The body then goes
 * through a mapper. The object is Parcelable and rebuilds its service from the url it stored in
 * the parcel.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Singleton
public final class RestApiImpl implements RestApi {

    /**
     * Android uses this to rebuild an instance through the Parcel constructor, which reads fields
     * in the same order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<RestApiImpl> CREATOR = new Parcelable.Creator<RestApiImpl>() {
        @Override
        public RestApiImpl createFromParcel(Parcel in) {
            return new RestApiImpl(in);
        }

        @Override
        public RestApiImpl[] newArray(int size) {
            return new RestApiImpl[size];
        }
    };

    private final VirtualKeyMapper virtualKeyMapper;
    private final EcuMessageMapper ecuMessageMapper;
    private final RtcSyncMapper ecuCommandBridge;

    private final long timeoutMillis;
    private final int retryNumber;
    /**
     * Only the runtime class of each element matters, because shouldRetry compares classes. An
     * empty or null list means every error is retried.
     */
    private final List<Throwable> retryExceptions;
    private final HttpLogLevel logLevel;
    private final CertificatePinner certificatePinner;

    /**
     * Kept so that writeToParcel can record it and the Parcel constructor can rebuild the service
     * from it.
     */
    private String url;
    /**
     * The same instance is installed in the client that createService builds, so credentials set
     * through setAuthentication are held by the interceptor the live client already uses, with no
     * rebuild.
     */
    private SigningInterceptor authInterceptor;
    /**
     * Stays null until baseUrl has run or the Parcel constructor has restored a url, so baseUrl
     * must be called before any request method.
     */
    private RestApiService ecuService;
    /**
     * Field initialisers run before either constructor body, so this is ready when the Parcel
     * constructor calls createService. Every log line passes through decodeAndLog.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(RestApiImpl::decodeAndLog);

    @Inject
    public RestApiImpl(VirtualKeyMapper virtualKeyMapper,
                       EcuMessageMapper ecuMessageMapper,
                       RtcSyncMapper ecuCommandBridge,
                       @Named("timeout_call") long timeoutMillis,
                       @Named("retry_number") int retryNumber,
                       List<Throwable> retryExceptions,
                       HttpLogLevel httpLogLevel,
                       CertificatePinner certificatePinner) {
        this.ecuCommandBridge = ecuCommandBridge;
        // The Parcel constructor restores this interceptor from the parcel instead of creating a
        // new one.
        this.authInterceptor = new SigningInterceptor();
        this.virtualKeyMapper = virtualKeyMapper;
        this.ecuMessageMapper = ecuMessageMapper;
        this.timeoutMillis = timeoutMillis;
        this.retryNumber = retryNumber;
        this.retryExceptions = retryExceptions;
        this.logLevel = httpLogLevel;
        this.certificatePinner = certificatePinner;
    }

    @Override
    public void baseUrl(String url) {
        // Each call builds a new client and Retrofit instance. Singles created earlier stay bound
        // to the old service.
        this.url = url;
        this.ecuService = createService(url);
    }

    @Override
    public void setAuthentication(String login, String password) {
        authInterceptor.setCredentials(login, password);
    }

    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest updateClientDevice) {
        // onErrorResumeNext sits before ResponseErrorFunction, so it only sees failures of the
        // HTTP call itself, not the exceptions thrown for error statuses. retry then resubscribes,
        // and Retrofit issues a fresh call, up to retryNumber more times while shouldRetry accepts
        // the error. Each attempt gets its own callTimeout, so with 10000 ms and retryNumber 2 a
        // failing request can take about 30 s. Only successful responses pass
        // ResponseErrorFunction, so the final map always emits true and failures arrive as errors.
        return ecuService.updateClientDevice(updateClientDevice)
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::isSuccessful);
    }

    @Override
    public Single<Boolean> sendEcuCommands(EcuCommandJsonRequest ecuCommand) {
        // Same chain as updateClientDevice: the Single emits true on success, and any failure
        // arrives as an error.
        return ecuService.sendEcuCommands(ecuCommand)
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::isSuccessful);
    }

    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(List<String> ecuIds) {
        // Looks messages up by a list of ECU ids. The body conversion is the same as in the
        // mobileId overload below.
        return ecuService.getEcuMessages(ecuIds)
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body)
                .map(this::toEcuMessageList);
    }

    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(String mobileId) {
        return ecuService.getEcuMessages(mobileId)
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body)
                .map(this::toEcuMessages);
    }

    @Override
    public Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey() {
        return ecuService.getMiddlewarePublicKey()
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body);
    }

    @Override
    public Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest virtualKey) {
        // If VirtualKeyMapper.toEntity returns null, this map fails with NullPointerException
        // because RxJava 2 rejects null values; the list version below drops nulls instead.
        return ecuService.createVirtualKey(virtualKey)
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body)
                .map(this::toVirtualKey);
    }

    @Override
    public Single<List<VirtualKeyPrivate>> getVirtualKeys() {
        return ecuService.getVirtualKeys()
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body)
                .map(this::toVirtualKeyList);
    }

    @Override
    public Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest updateVirtualKey) {
        // The id goes as its own argument and also inside the request object.
        return ecuService.updateVirtualKey(updateVirtualKey.getId(), updateVirtualKey)
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body)
                .map(this::toUpdatedVirtualKey);
    }

    @Override
    public Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest id) {
        // Only the id is taken from the request object.
        return ecuService.revokeVirtualKey(id.getId())
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body);
    }

    @Override
    public Single<Long> getServerTime() {
        return ecuService.getServerTime()
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body)
                .map(RestApiImpl::parseTimestamp);
    }

    @Override
    public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest rtcSync) {
        // The request object is split into its three fields. The body is converted by the injected
        // RtcSyncMapper instance, not by a static mapper.
        return ecuService.getRtcSync(rtcSync.getSharedDeviceId(), rtcSync.getRtcRequestId(), rtcSync.getFunctionCode())
                .onErrorResumeNext(RestApiImpl::toErrorSource)
                .map(new ResponseErrorFunction<>())
                .retry(retryNumber, predicate(retryExceptions))
                .map(Response::body)
                .map(ecuCommandBridge::toRtcSync);
    }

    private RestApiService createService(String baseUrl) {
        // Applied to the shared logging interceptor on every build. A null logLevel makes the
        // switch in toOkHttpLevel throw NullPointerException, so logLevel must be set before a
        // service is created.
        loggingInterceptor.setLevel(toOkHttpLevel(logLevel));

        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request before the signing interceptor does, and anything the signing interceptor
        // changes is absent from the logged request. callTimeout bounds one whole call, from
        // connecting to reading the body.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(authInterceptor)
                .certificatePinner(toOkHttpPinner(certificatePinner))
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();

        // Registers DateTimeAdapter so that DateTime fields are written to and read from JSON as
        // whole seconds.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .create();

        // RxJava2CallAdapterFactory lets RestApiService methods return Single<Response<T>>, and
        // the Gson converter built above decodes the bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .client(client)
                .build();

        return retrofit.create(RestApiService.class);
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field by field, so adding
        // or moving a field means changing both.
        dest.writeParcelable(this.virtualKeyMapper, flags);
        dest.writeParcelable(this.ecuMessageMapper, flags);
        dest.writeParcelable(this.ecuCommandBridge, flags);
        dest.writeLong(this.timeoutMillis);
        dest.writeInt(this.retryNumber);
        // Stores the enum ordinal, with -1 for null. If the HttpLogLevel constants are reordered,
        // a parcel written before that restores a different level.
        dest.writeInt(this.logLevel == null ? -1 : this.logLevel.ordinal());
        dest.writeParcelable(this.certificatePinner, flags);
        dest.writeList(this.retryExceptions);
        dest.writeString(this.url);
        dest.writeParcelable(this.authInterceptor, flags);
    }

    public RestApiImpl(Parcel in) {
        this.virtualKeyMapper = in.readParcelable(VirtualKeyMapper.class.getClassLoader());
        this.ecuMessageMapper = in.readParcelable(EcuMessageMapper.class.getClassLoader());
        this.ecuCommandBridge = in.readParcelable(RtcSyncMapper.class.getClassLoader());
        this.timeoutMillis = in.readLong();
        this.retryNumber = in.readInt();
        int tmpLogLevel = in.readInt();
        this.logLevel = tmpLogLevel == -1 ? null : HttpLogLevel.values()[tmpLogLevel];
        this.certificatePinner = in.readParcelable(CertificatePinner.class.getClassLoader());
        // readList appends into the list it is given, so the list is created empty first.
        this.retryExceptions = new ArrayList<>();
        in.readList(this.retryExceptions, Throwable.class.getClassLoader());
        this.url = in.readString();
        // Restored before createService runs below, so the rebuilt client carries the interceptor
        // from the parcel.
        this.authInterceptor = in.readParcelable(SigningInterceptor.class.getClassLoader());
        // Without a url in the parcel, ecuService stays null until baseUrl is called.
        if (url != null) {
            this.ecuService = createService(url);
        }
    }

    // OkHttp helpers

    private static okhttp3.CertificatePinner toOkHttpPinner(CertificatePinner certificatePinner) {
        // With no pinner, no pin map or an empty map, OkHttp's default pinner is used, which pins
        // nothing.
        if (certificatePinner == null || certificatePinner.getPins() == null || certificatePinner.getPins().isEmpty()) {
            return okhttp3.CertificatePinner.DEFAULT;
        }

        okhttp3.CertificatePinner.Builder builder = new okhttp3.CertificatePinner.Builder();
        // Each host gets all of its pin strings, and OkHttp accepts a connection to that host when
        // any one of them matches the certificate chain.
        for (Map.Entry<String, List<String>> entry : certificatePinner.getPins().entrySet()) {
            String host = entry.getKey();
            List<String> pins = entry.getValue();
            builder.add(host, pins.toArray(new String[pins.size()]));
        }

        return builder.build();
    }

    private static HttpLoggingInterceptor.Level toOkHttpLevel(HttpLogLevel level) {
        // Any HttpLogLevel constant other than these three maps to NONE.
        switch (level) {
            case BASIC:
                return HttpLoggingInterceptor.Level.BASIC;
            case HEADERS:
                return HttpLoggingInterceptor.Level.HEADERS;
            case BODY:
                return HttpLoggingInterceptor.Level.BODY;
            default:
                return HttpLoggingInterceptor.Level.NONE;
        }
    }

    /**
     * Both ECU message conversions do the same thing; they differ only in which getEcuMessages
     * overload uses them.
     */
    private List<EcuMessagePrivate> toEcuMessageList(GetEcuMessagesJsonResponse r) throws Exception {
        return EcuMessageMapper.toEcuCommands(r.getEcuMessages());
    }

    private List<EcuMessagePrivate> toEcuMessages(GetEcuMessagesJsonResponse r) throws Exception {
        return EcuMessageMapper.toEcuCommands(r.getEcuMessages());
    }

    private VirtualKeyPrivate toVirtualKey(CreateVirtualKeyJsonResponse r) throws Exception {
        return VirtualKeyMapper.toEntity(r.getVirtualKey());
    }

    /**
     * Entries the mapper turns into null are dropped, so three JSON keys with one that cannot be
     * mapped give a list of two. The result is a new ArrayList.
     */
    private List<VirtualKeyPrivate> toVirtualKeyList(GetVirtualKeysJsonResponse r) throws Exception {
        Collection<VirtualKeyJson> virtualKeysJson = r.getVirtualKeys();
        Collection<VirtualKeyPrivate> virtualKeys = new ArrayList<>();
        for (VirtualKeyJson vk : virtualKeysJson) {
            VirtualKeyPrivate virtualKey = VirtualKeyMapper.toEntity(vk);
            if (virtualKey != null) {
                virtualKeys.add(virtualKey);
            }
        }
        return new ArrayList<>(virtualKeys);
    }

    private VirtualKeyPrivate toUpdatedVirtualKey(UpdateVirtualKeyJsonResponse virtualKeyJson) throws Exception {
        return VirtualKeyMapper.toEntity(virtualKeyJson.getVirtualKey());
    }

    /**
     * Logs every error before conversion. An IOException is replaced by a
     * NetworkConnectionException that carries the IOException itself as its cause.
     */
    private static <T> SingleSource<T> toErrorSource(Throwable throwable) throws Exception {
        Plop.e(throwable);

        // Wrap all IOExceptions in NetworkConnectionException
        if (throwable instanceof IOException) {
            throwable = new NetworkConnectionException(throwable);
        }

        return Single.error(throwable);
    }

    private static boolean shouldRetry(List<Throwable> retryErrors, Throwable error) throws Exception {
        // When no classes are configured, every error is retried, up to retryNumber times.
        if (retryErrors == null || retryErrors.isEmpty()) {
            return true;
        }

        for (Throwable retryError : retryErrors) {
            // The classes must match exactly, so a subclass of a listed exception does not count.
            // toErrorSource wraps connection failures before retry sees them, so the list must
            // hold NetworkConnectionException rather than IOException for those to be retried.
            if (retryError.getClass() == error.getClass()) {
                return true;
            }
        }

        return false;
    }

    private static Predicate<Throwable> predicate(final List<Throwable> allowedExceptions) {
        return throwable -> shouldRetry(allowedExceptions, throwable);
    }

    private static void decodeAndLog(String encodedRequest) {
        try {
            // A logged line containing a%20b+c becomes a b c, because URLDecoder also turns plus
            // signs into spaces.
            String decodedRequest = URLDecoder.decode(encodedRequest, "UTF-8");
            Plop.d(decodedRequest);
        } catch (UnsupportedEncodingException e) {
            Plop.e(e);
        } catch (IllegalArgumentException e) {
            Plop.d(encodedRequest);
        }
    }

    /**
     * DateTime.parse reads an ISO-8601 string; for example, 1970-01-01T00:00:01Z gives 1000 ms. A
     * string it cannot parse throws IllegalArgumentException, which fails the Single.
     */
    private static Long parseTimestamp(ServerTimeJsonResponse serverTimeJsonResponse) throws Exception {
        return DateTime.parse(serverTimeJsonResponse.getTimestamp()).getMillis();
    }

    /**
     * This is an inner, non-static class with a private constructor, so it needs a RestApiImpl
     * instance and can only be created from inside this class.
     */
    public final class DateTimeAdapter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

        private DateTimeAdapter() {}

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
            // The JSON holds seconds, so 1500 becomes 1,500,000 ms. An element that is not numeric
            // makes getAsLong throw.
            final long millis = json.getAsLong() * 1000L;
            return new DateTime(millis);

        }

        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // Integer division drops the sub-second part, so 1999 ms is written as 1.
            return new JsonPrimitive(src.getMillis() / 1000L);
        }
    }
}
