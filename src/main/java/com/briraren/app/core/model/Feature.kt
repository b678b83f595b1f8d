/*
 * Names three feature switches, and each maps through key to a fixed snake_case string.
 */
package com.briraren.app.core.model

enum class Feature {
    MockCar,
    LowEnergy,
    MockJob;

    val key: String
        get() = when (this) {
            MockCar -> "has_mock_key"
            LowEnergy -> "is_low_energy"
            MockJob -> "show_mock_job"
        }

    companion object {
    }
}
