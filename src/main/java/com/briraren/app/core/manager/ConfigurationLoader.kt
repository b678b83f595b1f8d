/*
 * Restores the server configuration from the JSON last stored in SharedPreferences, then replaces
 * it with the Init fetched from the backend. Both paths go through applyInit, which fills this
 * class's fields and hands parts of the data to the flavor dispatcher's locations and vehicles and
 * to Damages. The newest Init JSON is kept under "_pref_init_v26", and the legacy "_pref_init" key
 * is read only as a fallback. The lateinit lists stay unset until applyInit has run with a
 * non-null Init, so reading them earlier throws UninitializedPropertyAccessException.
 */
package com.briraren.app.core.manager

import android.annotation.SuppressLint
import androidx.collection.ArrayMap
import androidx.core.content.edit
import com.google.gson.Gson
import com.briraren.app.core.model.Version
import com.briraren.app.core.model.server.Agglomeration
import com.briraren.app.core.model.server.Init
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.InitService
import com.briraren.app.core.util.AppScope
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import com.briraren.app.ui.util.PicassoLoader
import kotlinx.coroutines.launch

/**
 * Loads the static configuration from the Init endpoint (or its offline data cache) and exposes
 * it as in memory properties
 */
class ConfigurationLoader(
    private val dispatchPerFlavor: DispatchPerFlavor,
    private val preference: VPreference,
    private val restServiceProvider: RestServiceProvider,
    private val damages: Damages,
    picassoLoader: PicassoLoader,
    private val gson: Gson
) {
    lateinit var contacts: List<Init.Contact>
    lateinit var questions: List<Init.Question>
    lateinit var questionThemes: List<Init.QuestionTheme>
    lateinit var questionContexts: List<Init.QuestionContext>
    lateinit var reviewItems: List<Init.ReviewItem>
    /**
     * Starts as "production" and is replaced by otaEnv on each applied Init.
     */
    var environment: String = "production"
        private set
    /**
     * Keeps the previous provider whenever an Init arrives without a payment block.
     */
    var paymentProvider: Init.PaymentProvider = Init.PaymentProvider()
        private set
    var recaptcha: Init.Recaptcha = Init.Recaptcha("", false)
        private set
    /**
     * Keyed by claim type and never cleared, so types missing from a newer Init keep their older
     * entry.
     */
    private val claims: ArrayMap<Init.ClaimType, Init.Claim> = ArrayMap()
    /**
     * Unlike translations and terms, this map is fully replaced on every apply.
     */
    private val serverSettings: ArrayMap<String, String> = ArrayMap()
    /**
     * Only merged with putAll and never cleared, so null or empty maps in a newer Init keep the
     * earlier entries.
     */
    val translations: ArrayMap<String, String> = ArrayMap()
    val terms: ArrayMap<String, Init.Term> = ArrayMap()
    var countries: List<Init.Country> = listOf()

    /**
     * The cache is restored only when either init key exists. On a fresh install the lists stay
     * unset until loadConfiguration. The saveInit flag is false so the just-read JSON is not
     * written back.
     */
    init {
        // init settings server
        val oldInit = preference.defaultPreferences.run {
            // Either the current or the legacy key counts as a usable cache.
            contains("_pref_init")
        }
        if (preference.defaultPreferences.contains(
                "_pref_init_v26"
            ) || oldInit
        ) {
            // The flag is false so that restoring does not rewrite the JSON it just read. If gson
            // cannot parse the JSON, its exception is not caught and construction fails.
            applyInit(readCachedInit(), false)
            VLog.info("initView restored from json cache")
        }
    }

    suspend fun loadConfiguration() {
        val cachedInit = readCachedInit()
        // With no cache, cachedInit is null and applyInit returns at once, so the true flag has no
        // effect in that case.
        val dataFromCache = cachedInit != null
        applyInit(cachedInit, !dataFromCache)

        // Replace cached data with remote data
        fetchRemoteInit()
    }

    private fun readCachedInit(): Init? {
        // The v26 key wins, and the legacy key is only parsed when v26 is absent.
        val oldData = preference.defaultPreferences
            .getString("_pref_init_v26", null)
            ?.let { data -> gson.fromJson(data, Init::class.java) }
            ?: preference.defaultPreferences
                .getString("_pref_init", null)
                ?.let { data -> gson.fromJson(data, Init::class.java) }
        return oldData
    }

    private suspend fun fetchRemoteInit() {
        // A network or parse failure propagates out of loadConfiguration, and the cached state
        // applied just before it stays in place.
        val remoteInit = restServiceProvider
            .getService(InitService::class.java)
            .get()
        applyInit(remoteInit, true)
    }

    @SuppressLint("ApplySharedPref")
    fun applyInit(init: Init?, saveInit: Boolean) {
        // A null Init leaves every field and every preference unchanged.
        init ?: return

        dispatchPerFlavor.run {
            val agglomerations: List<Agglomeration>? = init.agglomerations

            // Location
            if (agglomerations != null &&
                agglomerations.any { it.locations.isNotEmpty() }
            ) {
                locations.agglomerations = agglomerations.toList()
                locations.preferences.defaultPreferences.edit {
                    putString(
                        "pref_agglomeration",
                        locations.gson.toJson(agglomerations)
                    )
                }
            }
            // An empty delivery zone list likewise keeps the previous zones.
            init.deliveryzones?.toTypedArray()?.let { deliveryZones ->
                if (deliveryZones.isNotEmpty()) {
                    locations.deliveryZones = deliveryZones.toList()
                    locations.preferences.defaultPreferences.edit {
                        putString(
                            "pref_delivery_zone",
                            locations.gson.toJson(deliveryZones)
                        )
                    }
                }
            }

            // Vehicle
            vehicles.setVehicles(init.vehicles)

            // Reservations images
            AppScope.launch { downloadTorreTixImages(AppScope) }
        }

        init.maximumRentalPeriod.takeIf { it > 0 }

        init.maximumRentalPeriodExtended.takeIf { it > 0 }

        // Emergency contacts
        contacts = init.emergencies

        init.payment?.apply {
            paymentProvider = this
        }
        // This check runs on the retained provider as well, so an UNDEFINED provider is reported
        // on every apply.
        if (paymentProvider.providerType == Init.PaymentProviderType.UNDEFINED) {
            CrashlyticsUtil.recordException(Exception("Unknown payment provider: ${paymentProvider.provider}!"))
        }

        // Api URLs
        serverSettings.apply {
            // Clearing first removes URLs that the new Init no longer lists.
            clear()
            putAll(init.staticUrls)
        }

        // Damages also persists the description under its own "pref_damage" key.
        damages.applyDescription(init.damages)

        environment = init.otaEnv

        Version(init.minimumVersion)

        // Legal terms & content
        init.urls?.let {
            if (it.isNotEmpty()) translations.putAll(it)
        }
        init.terms?.let {
            if (it.isNotEmpty()) {
                CrashlyticsUtil.log("[Init] Inserting terms=$it")
                terms.putAll(it)
            }
        }

        // orEmpty turns a missing list into an empty one, which also initializes the lateinit
        // field.
        questions = init.questions.orEmpty()
        questionContexts = init.questioncontexts.orEmpty()
        questionThemes = init.questionthemes.orEmpty()
        countries = init.countries.orEmpty()

        // Sub-items receive their parent's code before reviewItems is published, so consumers can
        // walk back from a sub-item to its parent.
        init.reviewitems?.forEach { reviewItem ->
            reviewItem.sub_items?.forEach { subItem ->
                subItem.parentItemCode = reviewItem.code
            }
        }
        reviewItems = init.reviewitems.orEmpty()

        // If two claims share a type, the later one overwrites the earlier.
        init.claims?.forEach { claim ->
            claims[claim.claimType] = claim
        }

        // Recaptcha
        recaptcha = init.recaptcha ?: Init.Recaptcha("", false)

        // Removing the legacy key makes readCachedInit find only the v26 entry from then on.
        if (saveInit) {
            preference.defaultPreferences.edit().apply {
                putString("_pref_init_v26", gson.toJson(init))
                remove("_pref_init")
                apply()
            }
        }
    }
}
