package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The vehicle data of KAAS#getVehicleData: one field per known item (null when the box did not
 * send it, or sent it with an error) and the readings of other items in generic.
 */
public class VehicleDataResponse {

    public StateOfCharge stateOfCharge;
    public TransmissionPosition transmissionPosition;
    public BatteryVoltage batteryVoltage;
    public BatteryCapacity batteryCapacity;
    public RemainingEngineOilLife remainingEngineOilLife;
    public CoolantTemperature coolantTemperature;
    public EngineSpeed engineSpeed;
    public VehicleSpeed vehicleSpeed;
    public GpsLocation gpsLocation;
    public Odometer odometer;
    public IgnitionStatus ignitionStatus;
    public FuelLevel fuelLevel;
    public GasLevel gasLevel;
    public TirePressure tirePressure;
    public DoorsCloseStatus doorsCloseStatus;
    public DoorsLockStatus doorsLockStatus;
    public WindowsCloseStatus windowsStatus;
    public final List<BaseItem> generic = new ArrayList<>();

    // The box sends numbers as integers or floats alike; the named items hold one type each.
    private static Float floatValue(BaseItem<?> item) {
        return ((Number) item.getValue()).floatValue();
    }

    private static Integer intValue(BaseItem<?> item) {
        return ((Number) item.getValue()).intValue();
    }

    /**
     * One reading: its value, time, unit and error code (0 for a valid reading).
     */
    public static class BaseItem<T> {
        private final T value;
        private final DateTime time;
        private final Unit unit;
        private final Integer error;

        public BaseItem(T value, DateTime time, Unit unit, Integer error) {
            this.value = value;
            this.time = time;
            this.unit = unit;
            this.error = error;
        }

        /**
         * Keeps the time, unit and error of the reading that a named item is made from.
         */
        BaseItem(BaseItem<?> item, T value) {
            this(value, item.getTime(), item.getUnit(), item.getError());
        }

        public T getValue() {
            return value;
        }

        public DateTime getTime() {
            return time;
        }

        public Unit getUnit() {
            return unit;
        }

        public Integer getError() {
            return error;
        }
    }

    /** A reading with a float value. */
    public static class FloatItem extends BaseItem<Float> {
        public FloatItem(Float value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    /** A reading with a long value. */
    public static class LongItem extends BaseItem<Long> {
        public LongItem(Long value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    /** A reading with an int value. */
    public static class IntegerItem extends BaseItem<Integer> {
        public IntegerItem(Integer value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    /** A reading with a text value. */
    public static class StringItem extends BaseItem<String> {
        public StringItem(String value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    /** A reading with a boolean value. */
    public static class BooleanItem extends BaseItem<Boolean> {
        public BooleanItem(Boolean value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    /** A reading with a list of floats. */
    public static class FloatArrayItem extends BaseItem<List<Float>> {
        public FloatArrayItem(List<Float> value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    /** Charge of the traction battery. */
    public static class StateOfCharge extends BaseItem<Float> {
        public StateOfCharge(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Voltage of the battery. */
    public static class BatteryVoltage extends BaseItem<Float> {
        public BatteryVoltage(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Capacity of the battery. */
    public static class BatteryCapacity extends BaseItem<Float> {
        public BatteryCapacity(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Remaining life of the engine oil. */
    public static class RemainingEngineOilLife extends BaseItem<Float> {
        public RemainingEngineOilLife(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Temperature of the engine coolant. */
    public static class CoolantTemperature extends BaseItem<Float> {
        public CoolantTemperature(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Speed of the engine. */
    public static class EngineSpeed extends BaseItem<Float> {
        public EngineSpeed(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Speed of the vehicle. */
    public static class VehicleSpeed extends BaseItem<Float> {
        public VehicleSpeed(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Mileage of the vehicle, in the reading's unit. */
    public static class Odometer extends BaseItem<Float> {
        public Odometer(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Fuel in the tank, in the reading's unit. */
    public static class FuelLevel extends BaseItem<Float> {
        public FuelLevel(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** Gas in the tank, in the reading's unit. */
    public static class GasLevel extends BaseItem<Float> {
        public GasLevel(BaseItem<?> item) {
            super(item, floatValue(item));
        }
    }

    /** The ignition state code. */
    public static class IgnitionStatus extends BaseItem<Integer> {
        public IgnitionStatus(BaseItem<?> item) {
            super(item, intValue(item));
        }
    }

    /** The transmission position code. */
    public static class TransmissionPosition extends BaseItem<Integer> {
        public TransmissionPosition(BaseItem<?> item) {
            super(item, intValue(item));
        }
    }

    /**
     * The position, from a list of floats starting with latitude and longitude. An empty list
     * leaves both null.
     */
    public static class GpsLocation extends BaseItem<List<Float>> {
        private final Float latitude;
        private final Float longitude;

        @SuppressWarnings("unchecked")
        public GpsLocation(BaseItem<?> item) {
            super(item, (List<Float>) item.getValue());
            // Read through Number: the decoder may give the list's numbers as doubles.
            List<?> position = (List<?>) item.getValue();
            latitude = position.size() > 0 ? ((Number) position.get(0)).floatValue() : null;
            longitude = position.size() > 1 ? ((Number) position.get(1)).floatValue() : null;
        }

        public Float getLatitude() {
            return latitude;
        }

        public Float getLongitude() {
            return longitude;
        }
    }

    /**
     * Pressure of each tyre. Made from the first corner's reading (whose time, unit and error it
     * keeps); each corner's reading then sets its own value.
     */
    public static class TirePressure extends BaseItem<Object> {
        private Float frontLeft;
        private Float frontRight;
        private Float rearLeft;
        private Float rearRight;

        public TirePressure(BaseItem<?> item) {
            super(item, item.getValue());
        }

        public void setFrontLeft(Float frontLeft) {
            this.frontLeft = frontLeft;
        }

        public void setFrontRight(Float frontRight) {
            this.frontRight = frontRight;
        }

        public void setRearLeft(Float rearLeft) {
            this.rearLeft = rearLeft;
        }

        public void setRearRight(Float rearRight) {
            this.rearRight = rearRight;
        }
    }

    /** Whether a door or lid is open. */
    public enum DoorCloseState {
        OPEN,
        CLOSED,
        NOT_AVAILABLE
    }

    /** Whether a door or lid is locked. */
    public enum DoorLockState {
        UNLOCKED,
        LOCKED,
        NOT_AVAILABLE
    }

    /** Whether a window or the roof is open. */
    public enum WindowCloseState {
        OPEN,
        CLOSED,
        NOT_AVAILABLE
    }

    /**
     * The open state of each door and lid, decoded from the raw mask reading it keeps as value.
     */
    public static class DoorsCloseStatus extends BaseItem<Object> {
        private DoorCloseState oneDoor;
        private DoorCloseState doorFrontLeft;
        private DoorCloseState doorFrontRight;
        private DoorCloseState doorRearLeft;
        private DoorCloseState doorRearRight;
        private DoorCloseState rearLid;
        private DoorCloseState frontLid;

        public DoorsCloseStatus(BaseItem<?> item) {
            super(item, item.getValue());
        }

        public void setOneDoor(DoorCloseState oneDoor) {
            this.oneDoor = oneDoor;
        }

        public void setDoorFrontLeft(DoorCloseState doorFrontLeft) {
            this.doorFrontLeft = doorFrontLeft;
        }

        public void setDoorFrontRight(DoorCloseState doorFrontRight) {
            this.doorFrontRight = doorFrontRight;
        }

        public void setDoorRearLeft(DoorCloseState doorRearLeft) {
            this.doorRearLeft = doorRearLeft;
        }

        public void setDoorRearRight(DoorCloseState doorRearRight) {
            this.doorRearRight = doorRearRight;
        }

        public void setRearLid(DoorCloseState rearLid) {
            this.rearLid = rearLid;
        }

        public void setFrontLid(DoorCloseState frontLid) {
            this.frontLid = frontLid;
        }
    }

    /**
     * The lock state of each door and lid, decoded from the raw mask reading it keeps as value.
     */
    public static class DoorsLockStatus extends BaseItem<Object> {
        private DoorLockState oneDoor;
        private DoorLockState doorFrontLeft;
        private DoorLockState doorFrontRight;
        private DoorLockState doorRearLeft;
        private DoorLockState doorRearRight;
        private DoorLockState rearLid;
        private DoorLockState frontLid;

        public DoorsLockStatus(BaseItem<?> item) {
            super(item, item.getValue());
        }

        public void setOneDoor(DoorLockState oneDoor) {
            this.oneDoor = oneDoor;
        }

        public void setDoorFrontLeft(DoorLockState doorFrontLeft) {
            this.doorFrontLeft = doorFrontLeft;
        }

        public void setDoorFrontRight(DoorLockState doorFrontRight) {
            this.doorFrontRight = doorFrontRight;
        }

        public void setDoorRearLeft(DoorLockState doorRearLeft) {
            this.doorRearLeft = doorRearLeft;
        }

        public void setDoorRearRight(DoorLockState doorRearRight) {
            this.doorRearRight = doorRearRight;
        }

        public void setRearLid(DoorLockState rearLid) {
            this.rearLid = rearLid;
        }

        public void setFrontLid(DoorLockState frontLid) {
            this.frontLid = frontLid;
        }
    }

    /**
     * The open state of each window and the roof, decoded from the raw mask reading it keeps as
     * value.
     */
    public static class WindowsCloseStatus extends BaseItem<Object> {
        private WindowCloseState oneWindow;
        private WindowCloseState windowFrontLeft;
        private WindowCloseState windowFrontRight;
        private WindowCloseState windowRearLeft;
        private WindowCloseState windowRearRight;
        private WindowCloseState roofOpen;

        public WindowsCloseStatus(BaseItem<?> item) {
            super(item, item.getValue());
        }

        public void setOneWindow(WindowCloseState oneWindow) {
            this.oneWindow = oneWindow;
        }

        public void setWindowFrontLeft(WindowCloseState windowFrontLeft) {
            this.windowFrontLeft = windowFrontLeft;
        }

        public void setWindowFrontRight(WindowCloseState windowFrontRight) {
            this.windowFrontRight = windowFrontRight;
        }

        public void setWindowRearLeft(WindowCloseState windowRearLeft) {
            this.windowRearLeft = windowRearLeft;
        }

        public void setWindowRearRight(WindowCloseState windowRearRight) {
            this.windowRearRight = windowRearRight;
        }

        public void setRoofOpen(WindowCloseState roofOpen) {
            this.roofOpen = roofOpen;
        }
    }
}
