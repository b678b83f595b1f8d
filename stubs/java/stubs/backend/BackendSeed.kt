package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The starting data of the [BackendServer] stand-in: two accounts, one agglomeration with two
 * parkings, two car models, a fleet of three cars (known damages on one), two missions with their returns and three
 * convoys. Dates are set from the moment the seed is made, so the app's date windows find them.
 */
class BackendSeed(now: DateTime = DateTime.now(DateTimeZone.UTC)) {
    private val gson = Gson()

    /** An account: the user as the API sends it, and its password. */
    class Account(val user: JsonObject, val password: String) {
        var gcmToken: String? = null
    }

    val users = linkedMapOf(
        "u-prep" to Account(user("u-prep", "Paula", "Prep", "paula@example.com", 2048), "secret1"),
        "u-conv" to Account(user("u-conv", "Carl", "Conv", "carl@example.com", 32768 + 2048), "secret2")
    )

    /** plate -> car: its model, key box provider, key (an OTA car's key is its numeric OTA key id), mileage and energy */
    val fleet = linkedMapOf(
        "AA-111-AA" to obj("plate" to "AA-111-AA", "carmodel_code" to "model-a", "vehicle_box_provider" to "fake", "key" to "key-aa", "mileage" to 12000, "energy" to 0.8),
        "BB-222-BB" to obj("plate" to "BB-222-BB", "carmodel_code" to "model-b", "vehicle_box_provider" to "ota", "key" to "42", "mileage" to 3000, "energy" to 0.5),
        "CC-333-CC" to obj("plate" to "CC-333-CC", "carmodel_code" to "model-a", "vehicle_box_provider" to "fake", "key" to "key-cc", "mileage" to 45000, "energy" to 0.3)
    )

    /** plate -> the car's known damages (id, picture, zone, type, review state), answered with each intervention on the car */
    val damages = linkedMapOf(
        "AA-111-AA" to listOf(
            damage("d-aa-1", "z-1", "t-1", now.minusDays(20)),
            damage("d-aa-2", "z-1", "t-2", now.minusDays(5))
        )
    )

    val checklist = listOf("chk-1" to "Interior clean", "chk-2" to "Fuel checked")

    val missions = linkedMapOf(
        "m-1" to mission("m-1", "loc-1", now.plusDays(1).withTime(8, 0, 0, 0), listOf("r-1", "r-2")),
        "m-2" to mission("m-2", "loc-2", now.plusDays(2).withTime(8, 0, 0, 0), listOf("r-3"))
    )

    /** booking id -> return (a car coming back from a rental), tied to its mission */
    val returns = linkedMapOf(
        "b-1" to ret("b-1", "m-1", "AA-111-AA", "loc-1", now.plusDays(1).withTime(9, 0, 0, 0)),
        "b-2" to ret("b-2", "m-1", "BB-222-BB", "loc-1", now.plusDays(1).withTime(11, 0, 0, 0)),
        "b-3" to ret("b-3", "m-2", "CC-333-CC", "loc-2", now.plusDays(2).withTime(10, 0, 0, 0))
    )

    val convoys = linkedMapOf(
        "c-1" to convoy("c-1", "AA-111-AA", "pending", "delivery", now.plusHours(2)),
        "c-2" to convoy("c-2", "BB-222-BB", "pending", "repair", now.plusDays(1)),
        "c-3" to convoy("c-3", "CC-333-CC", "accepted", "refueling", now.plusHours(5))
    )

    /** The preparator/init answer, built from the seed's places and car models. */
    fun init(): JsonObject = obj(
        "maximum_rental_period" to 30,
        "maximum_rental_period_extended" to 60,
        "emergencies" to JsonArray(),
        "agglomerations" to listOf(obj(
            "id" to "agg-1", "name" to "Paris", "thumb" to "", "lat" to 48.85, "long" to 2.35, "zoom" to 11,
            "image_url" to "", "country" to "FR", "timezone" to "Europe/Paris", "currency_code" to "EUR", "slug" to "paris",
            "locations" to listOf(parking("loc-1", "Gare de Lyon"), parking("loc-2", "Orly"), airport("loc-3", "Roissy"))
        )),
        "vehicles" to listOf(
            obj("code" to "model-a", "model" to "City car", "tank_capacity" to 40, "images" to images("model-a")),
            obj("code" to "model-b", "model" to "Estate", "tank_capacity" to 60, "images" to images("model-b"))
        ),
        "currencies" to listOf(obj("name" to "Euro", "code" to "EUR", "usd_rate" to 1.08)),
        "damages" to obj(
            "zones" to obj("front" to listOf(obj("id" to "z-1", "name" to "Bumper", "x" to 10, "y" to 20, "region_id" to "front", "damages" to listOf("t-1", "t-2")))),
            "types" to listOf(obj("id" to "t-1", "name" to "Scratch"), obj("id" to "t-2", "name" to "Dent"))
        ),
        "static" to obj("faq" to "https://example.com/faq"),
        "jpeg_compression_quality" to 0.8,
        "ota_env" to "staging",
        "minimum_version" to "4.0.0",
        "questions" to JsonArray(),
        "questionthemes" to JsonArray(),
        "questioncontexts" to JsonArray(),
        "countries" to listOf(obj("code" to "FR", "mileage_unit" to "km", "badge_digits_min" to 4, "badge_digits_max" to 8)),
        // One delivery zone: a square around the centre of Paris (GeoJSON, longitude first).
        "deliveryzones" to listOf(obj(
            "agglomeration_id" to "agg-1", "delivery_hours" to JsonArray(), "id" to "dz-1", "location_ids" to listOf("loc-1"),
            "name" to "Paris centre", "zone" to JsonParser.parseString(
                """{"type":"FeatureCollection","features":[{"type":"Feature","properties":{},"geometry":{"type":"Polygon",
                "coordinates":[[[2.30,48.83],[2.40,48.83],[2.40,48.89],[2.30,48.89],[2.30,48.83]]]}}]}"""
            )
        )),
        "claims" to JsonArray(),
        "recaptcha" to obj("android_key" to "key", "enabled" to false),
        "status" to "ok"
    )

    private fun user(id: String, first: String, last: String, email: String, flags: Int) = obj(
        "id" to id, "firstname" to first, "lastname" to last, "email" to email, "mobile" to "+33600000000",
        "country" to "FR", "thumb" to "", "language" to "en", "sponsorship_amount" to 0, "sponsorship_balance" to 0,
        "flags" to flags, "is_pro" to true, "is_perso" to false
    )

    private fun mission(id: String, location: String, from: DateTime, rentals: List<String>) = obj(
        "id" to id, "rental_ids" to rentals, "location_id" to location, "from" to from.toString(),
        "to" to from.plusHours(10).toString(), "status" to "pending", "max_vehicle_count_per_mission" to 5,
        "has_fixedpreparator" to false
    )

    private fun ret(booking: String, mission: String, plate: String, location: String, to: DateTime) = obj(
        "booking_id" to booking, "missionrequest_id" to mission, "plate" to plate, "location_id" to location,
        "to" to to.toString(), "should_be_processed_before" to to.plusHours(4).toString(),
        "carmodel_code" to fleet.getValue(plate).str("carmodel_code"), "is_key_downloadable" to true,
        "can_be_started" to true, "booking_status" to "ended", "next_booking_start_at" to to.plusDays(1).toString()
    )

    private fun convoy(id: String, plate: String, status: String, category: String, keyAt: DateTime): JsonObject {
        val car = fleet.getValue(plate)
        return obj(
            "id" to id, "vehicle_code" to car.str("carmodel_code"), "key" to car.str("key"),
            "vehicle_box_provider" to car.str("vehicle_box_provider"), "from_location_id" to "loc-1", "to_location_id" to "loc-2",
            "status" to status, "mileage" to car.get("mileage"), "mileage_start" to car.get("mileage"),
            "energy" to car.get("energy"), "energy_start" to car.get("energy"), "to_do_after" to keyAt.toString(),
            "to_do_before" to keyAt.plusHours(6).toString(), "key_available_at" to keyAt.toString(),
            "category" to category, "plate" to plate, "can_be_started" to true
        )
    }

    private fun damage(id: String, zone: String, type: String, at: DateTime) = obj(
        "id" to id, "image_url" to "https://cdn.example.com/damages/$id.jpg", "zone_id" to zone, "type_id" to type,
        "preparator_status" to "validated", "created_at" to at.toString()
    )

    private fun parking(id: String, name: String) = obj(
        "id" to id, "name" to name, "thumb" to "", "lat" to 48.84, "long" to 2.37, "zoom" to 15, "description" to "",
        "owner" to "", "address" to "1 $name street", "zip_code" to "75012", "city" to "Paris", "type" to "station",
        "is_new" to false, "cancel_offset" to 0, "hidden" to false, "slug" to id, "free_congestion_charge" to false,
        "has_parking_refund" to false
    )

    /** An airport parking: its terminals and its car parks are the spots the car can be left in. */
    private fun airport(id: String, name: String) = parking(id, name).apply {
        add("airport", obj("terminals" to listOf("T1", "T2"), "has_train_station" to false, "has_hotel" to false))
        add("parkings", gson.toJsonTree(listOf("P1", "P2")))
        addProperty("type", "airport")
    }

    private fun images(code: String) = obj(
        "report_exploded_front" to "https://cdn.example.com/$code/front.png",
        "report_exploded_left" to "https://cdn.example.com/$code/left.png",
        "report_exploded_rear" to "https://cdn.example.com/$code/rear.png",
        "report_exploded_right" to "https://cdn.example.com/$code/right.png"
    )

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        for ((k, v) in pairs) add(k, if (v is com.google.gson.JsonElement) v else gson.toJsonTree(v))
    }
}
