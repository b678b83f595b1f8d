/*
 * Checks how FeatureManager combines remote values with overrides kept in the default preferences.
 * A feature flag override turns the flag on until it is set back to null. MockCar stays off
 * whatever the override says. A long value returns its default unless a long is stored under its
 * remoteConfigKey. A stored value of another type is removed, and the default is returned again.
 */
package com.briraren.app.core

import android.app.Application
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.model.Feature
import com.briraren.app.core.model.RemoteConfiguration
import com.briraren.app.core.util.VPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Feature flags and remote values honour the overrides stored on the device. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureFlagsTest {
    private lateinit var core: CoreTestEnvironment

    @Before
    fun setUp() {
        core = CoreTestEnvironment().start()
    }

    @After
    fun tearDown() = core.stop()

    @Test
    fun featureOverride_winsOverTheRemoteValueUntilCleared() {
        val features = core.env.get<FeatureManager>()
        // With no override stored in this fresh environment, MockJob reads false.
        assertFalse(features.isFeatureEnabled(Feature.MockJob))

        features.setFeatureOverride(Feature.MockJob, true)
        assertTrue(features.isFeatureEnabled(Feature.MockJob))

        // Passing null removes the override rather than storing false, and the flag falls back to
        // its remote value.
        features.setFeatureOverride(Feature.MockJob, null)
        assertFalse(features.isFeatureEnabled(Feature.MockJob))
    }

    @Test
    fun mockCar_staysOffEvenWhenOverridden() {
        val features = core.env.get<FeatureManager>()
        features.setFeatureOverride(Feature.MockCar, true)
        // The override is accepted, but isFeatureEnabled still answers false for this feature.
        assertFalse(features.isFeatureEnabled(Feature.MockCar))
    }

    @Test
    fun longValue_usesTheOverrideElseTheDefault() {
        val features = core.env.get<FeatureManager>()
        val value = RemoteConfiguration.LongValue.TimeBeforeMeetProcessInSeconds
        // 900 is the value expected when nothing is stored for this key.
        assertEquals(900L, features.getLongValue(value))

        // The key comes from remoteConfigKey, so the test writes exactly where getLongValue reads.
        core.koin.get<VPreference>().defaultPreferences.edit().putLong(features.remoteConfigKey(value), 60L).commit()
        assertEquals(60L, features.getLongValue(value))

        // A value of the wrong type is dropped and the default used again.
        core.koin.get<VPreference>().defaultPreferences.edit().putString(features.remoteConfigKey(value), "x").commit()
        // A String "x" under the long's key cannot be read as a long. The default 900 comes back.
        assertEquals(900L, features.getLongValue(value))
        // Reading the wrong-typed entry also removed it from the preferences.
        assertFalse(core.koin.get<VPreference>().defaultPreferences.contains(features.remoteConfigKey(value)))
    }
}
