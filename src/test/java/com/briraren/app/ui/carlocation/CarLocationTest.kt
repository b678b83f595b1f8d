package com.briraren.app.ui.carlocation

import android.location.Address
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.FoundItem
import com.briraren.app.ui.AppDriver
import com.briraren.app.ui.presentation.screens.lostitem.note.LostItemNoteFragment
import org.joda.time.DateTime
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryFragment
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryPresenter
import com.briraren.app.ui.presentation.screens.carlocation.deliverynote.CarLocationDeliveryNoteFragment
import com.briraren.app.ui.presentation.screens.carlocation.meet.CarLocationMeetFragment
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.children
import androidx.core.view.isVisible
import com.briraren.app.ui.presentation.screens.carlocation.airport.CarLocationAirportFragment
import com.briraren.app.ui.presentation.screens.carlocation.parking.CarLocationParkingFragment
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.virtuo.preparators.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Locale

/** Car location screens (meet, delivery point, note, airport, parking) from the program's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PlacesGeocoder::class])
class CarLocationTest {
    /**
     * Each test instance has its own driver, which tearDown stops.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() {
        driver.stop()
    }

    /** Home, for a conveyor whose previous session started convoy [id]. */
    private fun home(id: String) = driver.homeWithStartedConvoy(id) as FragmentActivity

    private val FragmentActivity.host get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /** Opens [destination] as the job detail does. */
    private fun FragmentActivity.open(destination: Int, jobId: String, args: Bundle = Bundle()) {
        // The jobId goes into the given bundle itself. The default is a fresh Bundle for each
        // call, so calls without args do not share one.
        host.navController.navigate(destination, args.apply { putString("jobId", jobId) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view of the [T] screen shown. */
    private inline fun <reified T : Fragment> FragmentActivity.screen(): View =
        host.childFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    private fun View.tap(id: Int) {
        requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The street number, street, city, postal code and country are fixed, so only the street and
     * the point change between places. The screen shows them as number and street, for example "1,
     * Rue de Rivoli".
     */
    private fun address(street: String, lat: Double, lng: Double) = Address(Locale.FRANCE).apply {
        subThoroughfare = "1"; thoroughfare = street; locality = "Paris"; postalCode = "75001"; countryCode = "FR"
        latitude = lat; longitude = lng
    }

    @Test
    fun meetCustomerThenPickDeliveryPointInsideZoneNoteAndSendMeetAddress() {
        // The address is seeded before home() starts the session, so the job that gets loaded
        // carries it.
        driver.server.seed.convoys.getValue("c-3").addProperty("to_address", "10 rue de Rivoli 75001 Paris")
        val home = home("c-3")

        // The name lookup matches "10 rue de Rivoli 75001 Paris" to the Rivoli place, because it
        // contains "Rue de Rivoli" when case is ignored. The delivery point therefore opens there.
        PlacesGeocoder.places += listOf(address("Rue de Rivoli", 48.86, 2.35), address("Avenue de Versailles", 48.80, 2.20))
        home.open(R.id.carLocationMeet, "c-3")
        home.screen<CarLocationMeetFragment>().tap(R.id.confirm)

        // The delivery point opens on the convoy's address, inside the zone: it can be confirmed.
        val delivery = home.screen<CarLocationDeliveryFragment>()
        val address = delivery.requireViewById<TextView>(R.id.addressLine1)
        val confirm = delivery.requireViewById<View>(R.id.confirmButton)
        assertEquals("1, Rue de Rivoli", address.text.toString())
        assertTrue(confirm.isEnabled)

        // The map stops outside the zone (the camera idle listener hands its target on): refused.
        val presenter = (home.host.childFragmentManager.fragments.filterIsInstance<CarLocationDeliveryFragment>().single().presenter as CarLocationDeliveryPresenter)
        // The nearest place to (48.801, 2.201) is Versailles: the squared distance is about
        // 0.000002, against about 0.026 for Rivoli. The address line turns to that place.
        presenter.moveCamera(LatLng(48.801, 2.201), false)
        assertEquals("1, Avenue de Versailles", address.text.toString())
        assertFalse(confirm.isEnabled)
        // (48.861, 2.351) is nearest to Rivoli again, and confirm comes back on.
        presenter.moveCamera(LatLng(48.861, 2.351), false)
        assertTrue(confirm.isEnabled)

        // A note for the point, then confirm: the meet address goes to the backend.
        delivery.tap(R.id.specifyLocation)
        val note = home.screen<CarLocationDeliveryNoteFragment>()
        note.requireViewById<EditText>(R.id.note).setText("Under the arcades")
        note.tap(R.id.confirm)
        // The note typed on the note screen is shown on the delivery screen once the note is
        // confirmed.
        assertEquals("Under the arcades", delivery.requireViewById<TextView>(R.id.enteredNote).text.toString())
        delivery.tap(R.id.confirmButton)
        driver.waitUntil("the meet address sent") { "POST /conveyor/convoy/meet" in driver.server.requests }
        // The kept address is made from the Rivoli place's fields: number 1, street, postal code
        // 75001 and Paris. It is not the seeded text.
        driver.waitUntil("the meet address kept") { driver.server.seed.convoys.getValue("c-3").get("to_address")?.asString == "1 Rue de Rivoli 75001 Paris" }
        // The job is read as a Convoy to check that the meet process has started on the stored
        // job.
        driver.waitUntil("the job in the meet process") { (driver.user<JobManager>().findJob("c-3") as Convoy).isLaunchedMeetProcess() }
    }

    @Test
    fun atAirportChooseTerminalAndParkingThenLevelAislePlaceKeptOnJob() {
        // The convoy's destination location is set before the session loads, and the airport
        // screen is opened for it.
        driver.server.seed.convoys.getValue("c-1").addProperty("to_location_id", "loc-3")
        val home = home("c-1")
        home.open(R.id.carLocationAirport, "c-1")
        val airport = home.screen<CarLocationAirportFragment>()
        val confirm = airport.requireViewById<View>(R.id.confirmAirportLocation)
        // Picks the child of a group whose text equals the label. first() throws if no child has
        // that label, and the cast fails if a child is not a TextView.
        fun choice(group: Int, label: String) =
            airport.requireViewById<ViewGroup>(group).children.first { (it as TextView).text == label }.performClick()
        choice(R.id.terminals, "T2")
        // Confirm stays hidden with only a terminal chosen. It shows once a parking is chosen too.
        assertFalse(confirm.isVisible)
        choice(R.id.parkings, "P1")
        assertTrue(confirm.isVisible)
        airport.tap(R.id.confirmAirportLocation)

        // Level, aisle and place: an empty place can't be confirmed.
        val parking = home.screen<CarLocationParkingFragment>()
        parking.requireViewById<EditText>(R.id.level).setText("-2")
        parking.requireViewById<EditText>(R.id.aisle).setText("B")
        // Level and aisle are filled but the place is still empty, so confirm is hidden.
        assertFalse(parking.requireViewById<View>(R.id.confirmParkingLocation).isVisible)
        parking.requireViewById<EditText>(R.id.place).setText("42")
        parking.tap(R.id.confirmParkingLocation)

        // The location is stored off the main flow, so the test polls until the job carries it.
        driver.waitUntil("the location kept on the job") { driver.user<JobManager>().findJob("c-1")?.endVehicleLocation != null }
        val location = driver.user<JobManager>().findJob("c-1")!!.endVehicleLocation!!
        // The five parts keep their order: terminal, parking, level, aisle, place.
        assertEquals(listOf("T2", "P1", "-2", "B", "42"), listOf(location.terminal, location.parking, location.level, location.aisle, location.place))
    }

    @Test
    fun modifyLostItemDescriptionFromJobDetailIsSavedOnJob() {
        val home = home("c-3")
        val item = FoundItem(DateTime.now(), "Umbrella", null, "/pictures/item-1.jpg")
        // The item is saved on the job before the note opens, so the screen's save has an item to
        // replace.
        driver.user<JobManager>().run { findJob("c-3")!!.also { it.foundItems = listOf(item) }.let { updateJob(it) } }
        // The item passes as the lostItem parcelable, which is where the note field gets its
        // initial text.
        home.open(R.id.lostItemNote, "c-3", Bundle().apply { putParcelable("lostItem", item) })
        val note = home.screen<LostItemNoteFragment>()
        assertEquals("Umbrella", note.requireViewById<EditText>(R.id.note).text.toString())
        note.requireViewById<EditText>(R.id.note).setText("Black umbrella")
        note.tap(R.id.confirm)
        // Exactly one item remains, with the new description and the same picture path. The edit
        // replaced the item and did not add a second one.
        assertEquals(listOf("Black umbrella" to "/pictures/item-1.jpg"),
            driver.user<JobManager>().findJob("c-3")!!.foundItems!!.map { it.description to it.imagePath })
    }
}
