/*
 * Checks that loading the configuration after a login fills the Locations and Vehicles managers
 * and the loader's environment, and stores the init in the default preferences. A restart with the
 * backend stopped then has to rebuild the same data from that stored copy. The second test expects
 * a fresh application with no stored init to know no parking or vehicle. Each test starts its own
 * CoreTestEnvironment in setUp and stops it in tearDown.
 */
package com.briraren.app.core

import android.app.Application
import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.manager.Locations
import com.briraren.app.core.manager.Vehicles
import com.briraren.app.core.model.server.Vehicle
import com.briraren.app.core.util.VPreference
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The configuration comes from preparator/init and is kept for the next start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigurationTest {
    private lateinit var core: CoreTestEnvironment

    @Before
    fun setUp() {
        core = CoreTestEnvironment().start()
    }

    @After
    fun tearDown() = core.stop()

    @Test
    fun loadConfiguration_fillsTheManagersAndIsKeptForTheNextStart() {
        core.logIn("paula@example.com", "secret1")
        // loadConfiguration suspends, so it is run inside runBlocking. The login just before means
        // it runs as a signed-in user.
        runBlocking { core.env.get<ConfigurationLoader>().loadConfiguration() }

        assertEquals("Orly", core.env.get<Locations>().findParking("loc-2")!!.name)
        assertEquals("Estate", core.env.get<Vehicles>().getItem("model-b")!!.model)
        assertEquals("staging", core.env.get<ConfigurationLoader>().environment)
        // The stored init is read straight from the default preferences under its key. It is this
        // entry that the restart below has to live on.
        assertNotNull(core.koin.get<VPreference>().defaultPreferences.getString("_pref_init_v26", null))

        // Next start, with the backend out of reach: everything comes back from the stored init.
        core.server.stop()
        // restart stops Koin and starts it again without clearing preferences. The new
        // ConfigurationLoader and managers can therefore only use what was stored, because the
        // server is already stopped.
        core.restart()
        val loader = core.env.get<ConfigurationLoader>()
        assertEquals("staging", loader.environment)
        // single() fails if the stored countries hold zero entries or more than one, so this also
        // checks that exactly one was kept.
        assertEquals("FR", loader.countries.single().code)
        assertEquals("Orly", core.env.get<Locations>().findParking("loc-2")!!.name)
        assertEquals("https://cdn.example.com/model-a/front.png",
            core.env.get<Vehicles>().getItem("model-a")!!.findImageUrl(Vehicle.VehicleImages.VehicleImageType.ReportExplodedFront))
    }

    @Test
    fun withoutAStoredInit_nothingIsKnownBeforeTheFirstLoad() {
        // Robolectric gives each test a fresh application, so nothing is stored here and both
        // lookups return null.
        assertNull(core.env.get<Locations>().findParking("loc-1"))
        assertNull(core.env.get<Vehicles>().getItem("model-a"))
    }
}
