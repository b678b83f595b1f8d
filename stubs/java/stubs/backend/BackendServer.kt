package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.solraria.kaas.core.repository.net.SigningInterceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

/**
 * Stand-in for the app's backend (REST under /v26/), run on 127.0.0.1 for the tests: a small
 * working server that keeps its state in memory, starts from [BackendSeed] and answers from what
 * it was sent. It serves the 20 endpoints the app calls (auth with a session cookie, password
 * forgotten, user, preparator/init, device, missions, returns, interventions, inspections, image
 * upload, convoys) and answers errors with the body the app reads
 * (`{error, error_code, error_data, status}`): 401 without a session, 499 `bad-password`,
 * `device-not-found` and `device-not-registered`.
 *
 * The app reaches it through its environment setting: `EnvironmentPreference.baseUrl = server.apiUrl`.
 */
class BackendServer(val seed: BackendSeed = BackendSeed()) {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** session token -> user id */
    val sessions = HashMap<String, String>()
    /** device id -> key providers registered on it */
    val devices = HashMap<String, MutableSet<String>>()
    /** Key box providers a device must have registered before working on a car: those the app registers with its backend (ACCM; fake boxes need none unless added). */
    val providersToRegister = mutableSetOf("accm")
    val interventions = LinkedHashMap<String, JsonObject>()
    /** every inspection received, in order */
    val inspections = ArrayList<JsonObject>()
    /** image id -> sha1 of the picture announced by an inspection */
    val expectedImages = LinkedHashMap<String, String>()
    /** image id -> bytes received */
    val uploadedImages = LinkedHashMap<String, ByteArray>()
    /** every request as "METHOD /path", for the tests to see what the app sent */
    val requests = ArrayList<String>()
    /** Cookie header of every request */
    val cookies = ArrayList<String?>()

    /**
     * The backend's KaaS account (the KaaS stand-in's host, API key and secret, middleware public
     * key): an ACCM registration (PUT device, provider accm) is answered with a KaaS session
     * response token for the phone's session request token. Without it ACCM can't be registered.
     */
    var kaas: KaasAccount? = null

    class KaasAccount(val url: String, val apiKey: String, val secret: String, val publicKey: String)

    /** Set to a delay (ms) to answer the calls to a path only after it (e.g. to test timeouts). */
    val delays = HashMap<String, Long>()

    /** Set to a status to make the next calls to a path fail with it (e.g. to test retries). */
    val failures = HashMap<String, Int>()

    val apiUrl: String get() = "http://127.0.0.1:${http.address.port}/v26/"

    fun start(): BackendServer {
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, error("server-error", e.toString()))
            }
        }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.removePrefix("/v26/")
        val method = ex.requestMethod
        val query = parseQuery(ex.requestURI.rawQuery)
        val raw = ex.requestBody.readBytes()
        synchronized(this) {
            requests.add("$method /$path")
            cookies.add(ex.requestHeaders.getFirst("Cookie"))
        }
        delays["$method $path"]?.let { Thread.sleep(it) }
        failures["$method $path"]?.let { return reply(ex, it, error("failure", "forced failure")) }
        if (method == "POST" && path == "preparator/auth") return auth(ex, json(raw))
        if (method == "POST" && path == "password/forgotten") return forgotten(ex, json(raw))

        // The reachability check of the app (ACCM key download): the host answers, no session needed.
        if (method == "HEAD" && path == "/init") return ex.sendResponseHeaders(200, -1).also { ex.close() }
        val userId = sessionUser(ex) ?: return reply(ex, 401, error("unauthorized", "Session expired"))
        val deviceId = ex.requestHeaders.getFirst("X-Device-Id")
        if (deviceId != null && !devices.containsKey(deviceId) && path != "device") {
            return reply(ex, 404, error("device-not-found", "Unknown device", "device-not-found"))
        }
        synchronized(this) {
            when ("$method $path") {
                "GET user" -> reply(ex, 200, ok().apply { add("user", seed.users.getValue(userId).user) })
                "PUT user" -> {
                    val user = seed.users.getValue(userId)
                    json(raw).get("device_preparator_gcm_token")?.takeUnless { it.isJsonNull }?.let { user.gcmToken = it.asString }
                    reply(ex, 200, ok().apply { add("user", user.user) })
                }
                "GET preparator/init", "GET init" -> reply(ex, 200, seed.init())
                "POST device" -> {
                    val id = "dev-" + UUID.randomUUID().toString().take(8)
                    devices[id] = HashSet()
                    reply(ex, 200, ok().apply { add("device", JsonObject().apply { addProperty("id", id) }) })
                }
                "PUT device" -> putDevice(ex, json(raw))
                "GET preparator/missionrequests" -> {
                    val range = range(query) ?: return reply(ex, 400, error("bad-request", "datelimit_before and datelimit_after are required"))
                    val list = seed.missions.values.filter { inRange(it, "from", "to", range) && openTo(it, "preparator_id", userId) }
                    reply(ex, 200, ok().apply { add("missionrequests", array(list)) })
                }
                "PUT preparator/missionrequest/accept" -> acceptMission(ex, userId, json(raw))
                "GET preparator/returns" -> {
                    val range = range(query) ?: return reply(ex, 400, error("bad-request", "datelimit_before and datelimit_after are required"))
                    val missionId = query["missionrequest_id"] ?: return reply(ex, 400, error("bad-request", "missionrequest_id is required"))
                    val list = seed.returns.values.filter { it.get("missionrequest_id")?.asString == missionId && inRange(it, "to", "to", range) }
                    reply(ex, 200, ok().apply { add("returns", array(list)) })
                }
                "POST preparator/intervention" -> createIntervention(ex, json(raw), deviceId)
                "DELETE preparator/intervention" -> {
                    val id = query["intervention_id"]
                    if (interventions.remove(id) == null) reply(ex, 404, error("not-found", "Unknown intervention"))
                    else reply(ex, 200, ok())
                }
                "POST preparator/inspection", "POST conveyor/inspection" -> inspection(ex, json(raw))
                "POST image" -> image(ex, raw)
                "GET conveyor/convoys" -> {
                    val range = range(query) ?: return reply(ex, 400, error("bad-request", "datelimit_before and datelimit_after are required"))
                    val list = seed.convoys.values.filter { inRange(it, "key_available_at", "key_available_at", range) && openTo(it, "conveyor_id", userId) }
                    reply(ex, 200, ok().apply { add("convoys", array(list)) })
                }
                "PUT conveyor/convoy" -> updateConvoy(ex, json(raw), deviceId)
                "POST conveyor/convoy/meet" -> {
                    val body = json(raw)
                    val convoy = seed.convoys[body.get("convoy_id")?.asString] ?: return reply(ex, 404, error("not-found", "Unknown convoy"))
                    val address = body.getAsJsonObject("address") ?: return reply(ex, 400, error("bad-request", "address is required"))
                    convoy.addProperty("to_address", listOfNotNull(address.str("street_number"), address.str("street"), address.str("zip_code"), address.str("city")).joinToString(" "))
                    convoy.add("to_latitude", address.get("latitude"))
                    convoy.add("to_longitude", address.get("longitude"))
                    reply(ex, 200, ok().apply { add("convoy", convoy) })
                }
                "POST conveyor/convoy/accept" -> {
                    val convoy = seed.convoys[json(raw).get("convoy_id")?.asString] ?: return reply(ex, 404, error("not-found", "Unknown convoy"))
                    if (convoy.str("status") != "pending") return reply(ex, 409, error("convoy-not-pending", "This convoy is already taken"))
                    convoy.addProperty("status", "accepted")
                    convoy.addProperty("conveyor_id", userId)
                    reply(ex, 200, ok().apply { add("convoy", convoy) })
                }
                else -> reply(ex, 404, error("not-found", "No route for $method /$path"))
            }
        }
    }

    private fun auth(ex: HttpExchange, body: JsonObject) {
        val login = body.str("login")
        val account = seed.users.values.firstOrNull { it.user.str("email") == login }
            ?: return reply(ex, 404, error("unknown-user", "No account for $login"))
        if (account.password != body.str("password")) return reply(ex, 499, error("bad-password", "bad-password"))
        val token = UUID.randomUUID().toString()
        synchronized(this) { sessions[token] = account.user.str("id")!! }
        body.str("device_gcm_token")?.let { account.gcmToken = it }
        ex.responseHeaders.add("Set-Cookie", "sid=$token; Path=/; HttpOnly")
        reply(ex, 200, ok().apply { add("user", account.user) })
    }

    private fun forgotten(ex: HttpExchange, body: JsonObject) {
        val email = body.str("email")
        if (seed.users.values.none { it.user.str("email") == email }) return reply(ex, 404, error("unknown-user", "No account for $email"))
        reply(ex, 200, ok().apply { addProperty("notification", "An e-mail was sent to $email") })
    }

    private fun putDevice(ex: HttpExchange, body: JsonObject) {
        val providers = devices[body.str("device_id")] ?: return reply(ex, 404, error("device-not-found", "Unknown device", "device-not-found"))
        val provider = body.str("provider") ?: return reply(ex, 400, error("bad-request", "provider is required"))
        val token = if (provider == "accm") {
            kaasSessionResponse(body.str("access_device_token"))?.also { putFleetKeys(kaas!!) } ?: return reply(ex, 400, error("bad-request", "a KaaS session request token is required"))
        } else sha1("${body.str("device_id")}/$provider".toByteArray())
        providers.add(provider)
        reply(ex, 200, ok().apply {
            add("device", JsonObject().apply {
                addProperty("id", body.str("device_id"))
                addProperty("provider_token", token)
            })
        })
    }

    /**
     * The session response the backend gets from KaaS for a phone's session request token ("1$" +
     * Base64 JSON with the phone's online public key): "1$" + Base64 JSON naming the KaaS host and
     * the credentials the SDK signs its calls with. Null for a token that is no session request.
     */
    private fun kaasSessionResponse(request: String?): String? {
        val account = kaas ?: return null
        if (request == null || !request.startsWith("1$")) return null
        val phone = runCatching { json(Base64.getMimeDecoder().decode(request.substring(2))) }.getOrNull() ?: return null
        if (phone.str("onlinePublicKey").isNullOrEmpty()) return null
        val response = JsonObject().apply {
            addProperty("version", 1)
            addProperty("backendPublicKey", account.publicKey)
            add("clearTextMessage", JsonObject().apply {
                addProperty("url", account.url.removePrefix("http://").removePrefix("https://"))
                addProperty("apiKey", account.apiKey)
                addProperty("secretKey", account.secret)
            })
        }
        return "1$" + Base64.getEncoder().encodeToString(gson.toJson(response).toByteArray())
    }

    /**
     * The fleet's half of ACCM: the virtual key of each `accm` car (the fleet entry's `key`, for its box
     * `vehicle_box_id`) is put on KaaS, valid from an hour ago for a day, by a call the SDK's signer signs.
     */
    private fun putFleetKeys(account: KaasAccount) {
        val now = DateTime.now().millis / 1000
        // Signed by the SDK's own signer, as the SDK signs its calls.
        val client = OkHttpClient.Builder()
            .addInterceptor(SigningInterceptor().apply { setCredentials(account.apiKey, account.secret) }).build()
        for (car in seed.fleet.values.filter { it.str("vehicle_box_provider") == "accm" }) {
            val body = gson.toJson(JsonObject().apply {
                addProperty("id", car.str("key"))
                addProperty("shared_device_id", car.str("vehicle_box_id"))
                addProperty("validity_start_date", now - 3600)
                addProperty("validity_end_date", now + 86400)
                addProperty("client_device_number_of_actions_allowed", 3)
                addProperty("client_device_actions_allowed", "OPEN")
                addProperty("client_device_public_key_online_flag", true)
            })
            val request = Request.Builder().url(account.url + "mobilevkapi/1/virtualkeys")
                .post(body.toRequestBody("application/json".toMediaType())).build()
            client.newCall(request).execute().use { check(it.code == 200) { "KaaS refused the key of ${car.str("plate")}: ${it.code}" } }
        }
    }

    private fun acceptMission(ex: HttpExchange, userId: String, body: JsonObject) {
        val mission = seed.missions[body.str("missionrequest_id")] ?: return reply(ex, 404, error("not-found", "Unknown mission"))
        if (mission.str("status") != "pending") return reply(ex, 409, error("mission-not-pending", "This mission is already taken"))
        mission.addProperty("status", "accepted")
        mission.addProperty("preparator_id", userId)
        mission.add("acceptance", JsonObject().apply {
            addProperty("id", "acc-${mission.str("id")}-$userId")
            addProperty("done_intervention_count", 0)
            addProperty("intervention_done", false)
        })
        reply(ex, 200, ok())
    }

    /** A device must hold the provider of the car's key box before it may work on the car. */
    private fun checkDevice(ex: HttpExchange, deviceId: String?, provider: String?): Boolean {
        if (provider == null || provider !in providersToRegister) return true
        if (deviceId == null || devices[deviceId]?.contains(provider) != true) {
            reply(ex, 400, error("device-not-registered", "Device not registered for $provider", "device-not-registered",
                JsonObject().apply { addProperty("provider", provider) }))
            return false
        }
        return true
    }

    private fun createIntervention(ex: HttpExchange, body: JsonObject, headerDevice: String?) {
        val ret = seed.returns.values.firstOrNull { it.str("booking_id") == body.str("booking_id") }
            ?: return reply(ex, 404, error("not-found", "Unknown booking"))
        val vehicle = seed.fleet[ret.str("plate")]
        if (!checkDevice(ex, body.str("device_id") ?: headerDevice, vehicle?.str("vehicle_box_provider"))) return
        val id = "int-" + (interventions.size + 1)
        val intervention = JsonObject().apply {
            addProperty("id", id)
            addProperty("created_at", DateTime.now().toString())
            addProperty("processed", false)
            addProperty("location_id", ret.str("location_id"))
            addProperty("duration", 0)
            addProperty("plate", ret.str("plate"))
            addProperty("vehicle_code", ret.str("carmodel_code"))
            addProperty("booking_id", ret.str("booking_id"))
            addProperty("missionrequest_id", ret.str("missionrequest_id"))
            addProperty("key", vehicle?.str("key") ?: "")
            add("vehicle_box_provider", vehicle?.get("vehicle_box_provider"))
            add("mileage", vehicle?.get("mileage"))
            add("mileage_start", vehicle?.get("mileage"))
            add("energy", vehicle?.get("energy"))
            add("energy_start", vehicle?.get("energy"))
            add("damages", array(seed.damages[ret.str("plate")].orEmpty()))
        }
        interventions[id] = intervention
        reply(ex, 200, ok().apply {
            add("intervention", intervention)
            add("checklist", gson.toJsonTree(seed.checklist.map { mapOf("id" to it.first, "label" to it.second) }))
        })
    }

    private fun updateConvoy(ex: HttpExchange, body: JsonObject, headerDevice: String?) {
        val convoy = seed.convoys[body.str("convoy_id")] ?: return reply(ex, 404, error("not-found", "Unknown convoy"))
        when (body.str("status")) {
            "started" -> {
                if (convoy.str("status") != "accepted") return reply(ex, 409, error("convoy-not-accepted", "Accept the convoy first"))
                if (!checkDevice(ex, body.str("device_id") ?: headerDevice, convoy.str("vehicle_box_provider"))) return
                convoy.addProperty("status", "started")
            }
            "ended" -> {
                // A convoy ended with a badge takes a new badge code (the badge verification's retry).
                val rebadge = convoy.str("status") == "ended" && convoy.str("badge_code") != null && body.str("badge_code") != null
                if (convoy.str("status") != "started" && !rebadge) return reply(ex, 409, error("convoy-not-started", "Start the convoy first"))
                for (k in listOf("mileage", "mileage_start", "energy", "energy_start", "badge_code")) body.get(k)?.let { convoy.add(k, it) }
                body.get("vehicle_position_details")?.let { convoy.add("to_vehicle_position_details", it) }
                convoy.addProperty("status", "ended")
            }
            else -> return reply(ex, 400, error("bad-request", "Unknown status ${body.str("status")}"))
        }
        reply(ex, 200, ok().apply { add("convoy", convoy) })
    }

    private fun inspection(ex: HttpExchange, body: JsonObject) {
        val jobId = body.str("intervention_id") ?: body.str("convoy_id")
        val known = (jobId != null) && (interventions.containsKey(jobId) || seed.convoys.containsKey(jobId))
        if (!known) return reply(ex, 404, error("not-found", "Unknown intervention or convoy", status = "do-not-retry"))
        inspections.add(body)
        // Each picture the inspection names (damages and found items) gets an id for the upload.
        val images = JsonArray()
        val sha1s = (body.getAsJsonArray("damages") ?: JsonArray()).mapNotNull { (it as JsonObject).str("image_sha1") } +
            (body.getAsJsonArray("founditems") ?: JsonArray()).mapNotNull { (it as JsonObject).str("image_sha1") }
        for (sha1 in sha1s) {
            val id = "img-" + (expectedImages.size + 1)
            expectedImages[id] = sha1
            images.add(JsonObject().apply { addProperty("id", id); addProperty("sha1", sha1) })
        }
        reply(ex, 200, ok().apply { add("images", images) })
    }

    private fun image(ex: HttpExchange, raw: ByteArray) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return reply(ex, 400, error("bad-request", "multipart body expected"))
        val parts = multipart(raw, boundary)
        val imageId = parts["image_id"]?.toString(Charsets.UTF_8)?.trim()
        val file = parts["attachment"] ?: return reply(ex, 400, error("bad-request", "attachment is required"))
        if (imageId == null || !expectedImages.containsKey(imageId)) return reply(ex, 404, error("not-found", "Unknown image $imageId", status = "do-not-retry"))
        uploadedImages[imageId] = file
        reply(ex, 200, ok().apply { addProperty("id", imageId); addProperty("url", "${apiUrl}image/$imageId") })
    }

    private fun sessionUser(ex: HttpExchange): String? {
        val cookie = ex.requestHeaders.getFirst("Cookie") ?: return null
        val token = cookie.split(';').map { it.trim() }.firstOrNull { it.startsWith("sid=") }?.removePrefix("sid=")
        return synchronized(this) { sessions[token] }
    }

    /** The two limits as a range whatever their names: the app sends them in both orders. */
    private fun range(query: Map<String, String>): Pair<DateTime, DateTime>? {
        val a = query["datelimit_before"]?.let { DateTime.parse(it) } ?: return null
        val b = query["datelimit_after"]?.let { DateTime.parse(it) } ?: return null
        return if (a.isBefore(b)) a to b else b to a
    }

    private fun inRange(o: JsonObject, startKey: String, endKey: String, range: Pair<DateTime, DateTime>): Boolean {
        val start = o.str(startKey)?.let { DateTime.parse(it) } ?: return false
        val end = o.str(endKey)?.let { DateTime.parse(it) } ?: return false
        return !end.isBefore(range.first) && !start.isAfter(range.second)
    }

    /** A job is left out of the lists of the users other than the one who accepted it (a pending job has no acceptor). */
    private fun openTo(job: JsonObject, acceptorKey: String, userId: String) = job.str(acceptorKey).let { it == null || it == userId }

    private fun multipart(raw: ByteArray, boundary: String): Map<String, ByteArray> {
        val text = String(raw, Charsets.ISO_8859_1)
        val result = HashMap<String, ByteArray>()
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val name = Regex("name=\"([^\"]+)\"").find(part.substring(0, headerEnd))?.groupValues?.get(1) ?: continue
            result[name] = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return result
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw?.split('&')?.filter { it.contains('=') }?.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    } ?: emptyMap()

    private fun json(raw: ByteArray): JsonObject =
        if (raw.isEmpty()) JsonObject() else JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject

    private fun ok() = JsonObject().apply { addProperty("status", "ok") }

    /** An error body; "error" lets the app try again later, "do-not-retry" tells it to give up. */
    private fun error(code: String, message: String, errorCode: String? = code, data: JsonObject? = null, status: String? = "error") =
        JsonObject().apply {
            addProperty("error", message)
            addProperty("error_code", errorCode)
            add("error_data", data)
            addProperty("status", status)
        }

    private fun array(list: Collection<JsonElement>) = JsonArray().apply { list.forEach { add(it) } }

    private fun reply(ex: HttpExchange, code: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun sha1(bytes: ByteArray): String = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}

internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
