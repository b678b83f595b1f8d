/*
 * Rx mapping functions that check each item's type with a cast and then replace it with Unit, so
 * steps with different result types can be chained as one Unit stream. The shared companion
 * instances fix the expected type through their variant.
 */
package app.ota

import com.briraren.app.core.manager.car.VehicleData
import io.reactivex.functions.Function

// Maps every item to Unit.
class UnitMapper(private val variant: Int) : Function<Any, Any> {
    companion object {
        @JvmField
        val vehicleDataToUnit = UnitMapper(0)
        @JvmField
        val unitToUnit = UnitMapper(1)
        @JvmField
        val firstTimerToUnit = UnitMapper(2)
        @JvmField
        val secondTimerToUnit = UnitMapper(3)
        @JvmField
        val booleanToUnit = UnitMapper(4)
        @JvmField
        val secondBooleanToUnit = UnitMapper(5)
    }

    /**
     * A wrong item type throws ClassCastException from the cast. Variants 2 and 3 both expect
     * Long, while 4, 5 and any other value expect Boolean.
     */
    override fun apply(it: Any): Any = when (variant) {
        0 -> {
            it as VehicleData
            Unit
        }
        1 -> {
            it as Unit
            Unit
        }
        2 -> {
            it as Long
            Unit
        }
        3 -> {
            it as Long
            Unit
        }
        4 -> {
            it as Boolean
            Unit
        }
        else -> {
            it as Boolean
            Unit
        }
    }
}
