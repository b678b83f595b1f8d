/*
 * Checks that the SDK session flag is set, then resolves the selected virtual key and passes it to
 * a VehicleDataFetcher. The fetcher reads the requested data items over Bluetooth through
 * whichever of the two injected controllers matches the key's module type. It calls this class's
 * public static helpers while it merges responses. toTransmissionPosition turns a float reading
 * into an integer one, and the three apply methods decode a 16-bit status word into per-position
 * door, window or lock states. The apply methods share one bit layout: bit i of the low byte says
 * whether position i is reported, and bit i of the high byte gives its state.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VehicleDataResponse.BaseItem;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorLockState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsCloseStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsLockStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.FloatItem;
import com.solraria.kaas.library.external.VehicleDataResponse.IntegerItem;
import com.solraria.kaas.library.external.VehicleDataResponse.TransmissionPosition;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowsCloseStatus;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Single;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Reads the requested vehicle data items from the connected device.
 */
public class GetVehicleDataUseCase extends UseCase<VehicleDataResponse, GetVehicleDataUseCase.Params> {

  /**
   * Read only for the session-open flag, checked again on every build.
   */
  private final AppPreferences sessionManager;
  private final KaasBleClient bleClient;
  private final SelectedVirtualKeyProvider stateProvider;
  /**
   * Both controllers go to the fetcher in this order, but the fetcher picks one by the class that
   * matches the key's module type, not by position in the list.
   */
  private final VehicleDataOperations rabbitController;
  private final VehicleDataOperations mouseController;

  @Inject
  public GetVehicleDataUseCase(ThreadExecutor executor,
      AppPreferences sessionManager,
      KaasBleClient bleClient, SelectedVirtualKeyProvider stateProvider, @Named("RabbitVehicleDataController")
      VehicleDataOperations rabbitController, @Named("MouseVehicleDataController")
      VehicleDataOperations mouseController) {
    super(executor);
    this.sessionManager = sessionManager;
    this.bleClient = bleClient;
    this.stateProvider = stateProvider;
    this.rabbitController = rabbitController;
    this.mouseController = mouseController;
  }


  /**
   * Fails fast with SessionClosedException when the session flag is false, before the key provider
   * or Bluetooth is touched. Otherwise the key Single's value is replaced by flatMap with the
   * merged response from VehicleDataFetcher, and an error from either stage ends the returned
   * Single with that error.
   */
  @Override
  public final Single<VehicleDataResponse> buildSingle(Params params) {
    if (!sessionManager.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
      return Single
          .error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }

    return stateProvider.getSelectedVirtualKey()
        .flatMap(new VehicleDataFetcher(bleClient, Arrays
            .asList(rabbitController, mouseController), Params.getDataItems(params)));
  }


  // Bits of the value, least significant first, padded with '0' to 16 characters
  private static char[] toBinaryChars(BaseItem baseItem) {
    int input = 0;
    // Float values are truncated toward zero by intValue, so 5.9 becomes 5; any other value is
    // cast to Integer.
    if (baseItem.getValue() instanceof Float) {
      input = ((Float)baseItem.getValue()).intValue();
    } else {
      input = (Integer)baseItem.getValue();
    }
    // The reversed binary string is left-justified by %-16s, so the padding spaces become '0' for
    // the missing high bits. Example: 518 has bits 1, 2 and 9 set and gives "0110000001000000". A
    // value needing more than 16 bits, including any negative int, gives a longer array, and only
    // its first 16 characters are read by the halves.
    char[] binChars = String.format("%-16s", new StringBuilder(Integer.toBinaryString(input))
        .reverse().toString()).replace(' ', '0').toCharArray();
    return binChars;
  }

  /**
   * A FloatItem is rounded to the nearest integer (2.6 becomes 3) and rewrapped as an IntegerItem
   * with the same time, unit and error; any other item is wrapped unchanged.
   */
  public static VehicleDataResponse.TransmissionPosition toTransmissionPosition(VehicleDataResponse.BaseItem rawTransmissionItem) {
    if (rawTransmissionItem instanceof FloatItem) {
      rawTransmissionItem = new IntegerItem(Math.round((float)rawTransmissionItem.getValue()),
          rawTransmissionItem.getTime(), rawTransmissionItem.getUnit(),
          rawTransmissionItem.getError());
    }
    return new TransmissionPosition(rawTransmissionItem);
  }

  /**
   * Low byte, bits 0 to 7, which the apply methods read as whether each position is reported.
   */
  private static char[] firstHalf(char[] bits) {
    return Arrays.copyOfRange(bits, 0, 8);
  }

  /**
   * High byte, bits 8 to 15, which the apply methods read as the state of the matching position.
   */
  private static char[] secondHalf(char[] bits) {
    return Arrays.copyOfRange(bits, 8, 16);
  }

  /**
   * Sets one field only when the status object and the enum are matching kinds: windows with
   * window states, door-close with door-close states, lock with lock states. Any other pairing, or
   * a position outside the switch, leaves the object unchanged. It mutates and returns the same
   * object, so the callers' reassignments keep the same reference.
   */
  private static Object setStatusField(Object statusClass, Object statusEnum, int position) {
    // Windows map positions 0 to 5, while the two door kinds below map 0 to 6, so position 7 is
    // always ignored and position 6 is ignored for windows.
    if (statusClass instanceof VehicleDataResponse.WindowsCloseStatus && statusEnum instanceof WindowCloseState) {
      switch (position) {
        case 0:
          ((WindowsCloseStatus) statusClass).setOneWindow((WindowCloseState) statusEnum);
          break;
        case 1:
          ((WindowsCloseStatus) statusClass).setWindowFrontLeft((WindowCloseState) statusEnum);
          break;
        case 2:
          ((WindowsCloseStatus) statusClass).setWindowFrontRight((WindowCloseState) statusEnum);
          break;
        case 3:
          ((WindowsCloseStatus) statusClass).setWindowRearLeft((WindowCloseState) statusEnum);
          break;
        case 4:
          ((WindowsCloseStatus) statusClass).setWindowRearRight((WindowCloseState) statusEnum);
          break;
        case 5:
          ((WindowsCloseStatus) statusClass).setRoofOpen((WindowCloseState) statusEnum);
          break;
      }
    }
    if (statusClass instanceof VehicleDataResponse.DoorsCloseStatus && statusEnum instanceof DoorCloseState) {
      switch (position) {
        case 0:
          ((DoorsCloseStatus) statusClass).setOneDoor((DoorCloseState) statusEnum);
          break;
        case 1:
          ((DoorsCloseStatus) statusClass).setDoorFrontLeft((DoorCloseState) statusEnum);
          break;
        case 2:
          ((DoorsCloseStatus) statusClass).setDoorFrontRight((DoorCloseState) statusEnum);
          break;
        case 3:
          ((DoorsCloseStatus) statusClass).setDoorRearLeft((DoorCloseState) statusEnum);
          break;
        case 4:
          ((DoorsCloseStatus) statusClass).setDoorRearRight((DoorCloseState) statusEnum);
          break;
        case 5:
          ((DoorsCloseStatus) statusClass).setRearLid((DoorCloseState) statusEnum);
          break;
        case 6:
          ((DoorsCloseStatus) statusClass).setFrontLid((DoorCloseState) statusEnum);
          break;
      }
    }
    if (statusClass instanceof VehicleDataResponse.DoorsLockStatus && statusEnum instanceof DoorLockState) {
      switch (position) {
        case 0:
          ((DoorsLockStatus) statusClass).setOneDoor(
              (DoorLockState) statusEnum);
          break;
        case 1:
          ((DoorsLockStatus) statusClass).setDoorFrontLeft(
              (DoorLockState) statusEnum);
          break;
        case 2:
          ((DoorsLockStatus) statusClass).setDoorFrontRight(
              (DoorLockState) statusEnum);
          break;
        case 3:
          ((DoorsLockStatus) statusClass).setDoorRearLeft(
              (DoorLockState) statusEnum);
          break;
        case 4:
          ((DoorsLockStatus) statusClass).setDoorRearRight(
              (DoorLockState) statusEnum);
          break;
        case 5:
          ((DoorsLockStatus) statusClass).setRearLid(
              (DoorLockState) statusEnum);
          break;
        case 6:
          ((DoorsLockStatus) statusClass).setFrontLid(
              (DoorLockState) statusEnum);
          break;
      }
    }
    return statusClass;
  }

  /**
   * For each position 0 to 7, a clear low bit gives NOT_AVAILABLE, a set low bit with a set high
   * bit gives OPEN, and a set low bit with a clear high bit gives CLOSED. Example: 518 makes
   * position 1 OPEN, position 2 CLOSED, and positions 0 and 3 to 6 NOT_AVAILABLE. The given object
   * is updated in place and returned.
   */
  public static VehicleDataResponse.DoorsCloseStatus applyDoorsCloseStatus(DoorsCloseStatus doorsCloseStatus,
      BaseItem rawDoorsCloseStatus) {
    char[] bits = toBinaryChars(rawDoorsCloseStatus);
    char[] firstHalf = firstHalf(bits);
    char[] lastHalf = secondHalf(bits);
    for (int i = 0; i < firstHalf.length; i++) {
      if (firstHalf[i] == '1') {
        if (lastHalf[i] == '1') {
          doorsCloseStatus = (DoorsCloseStatus)setStatusField(doorsCloseStatus, DoorCloseState.OPEN, i);
        } else {
          doorsCloseStatus = (DoorsCloseStatus)setStatusField(doorsCloseStatus, DoorCloseState.CLOSED, i);
        }
      } else {
        doorsCloseStatus = (DoorsCloseStatus)setStatusField(doorsCloseStatus, DoorCloseState.NOT_AVAILABLE, i);
      }
    }
    return doorsCloseStatus;
  }

  /**
   * Same decoding as the doors, with a set high bit meaning OPEN and a clear one CLOSED; only
   * positions 0 to 5 reach a window field.
   */
  public static VehicleDataResponse.WindowsCloseStatus applyWindowsCloseStatus(WindowsCloseStatus windowsCloseStatus,
      BaseItem rawWindowsCloseStatus) {
    char[] bits = toBinaryChars(rawWindowsCloseStatus);
    char[] firstHalf = firstHalf(bits);
    char[] lastHalf = secondHalf(bits);
    for (int i = 0; i < firstHalf.length; i++) {
      if (firstHalf[i] == '1') {
        if (lastHalf[i] == '1') {
          windowsCloseStatus = (WindowsCloseStatus)setStatusField(windowsCloseStatus, WindowCloseState.OPEN,
              i);
        } else {
          windowsCloseStatus = (WindowsCloseStatus)setStatusField(windowsCloseStatus, WindowCloseState.CLOSED,
              i);
        }
      } else {
        windowsCloseStatus = (WindowsCloseStatus)setStatusField(windowsCloseStatus,
            WindowCloseState.NOT_AVAILABLE,
            i);
      }
    }
    return windowsCloseStatus;
  }

  /**
   * Same decoding, but a set high bit means UNLOCKED and a clear one LOCKED. Example: 257 sets
   * bits 0 and 8, so position 0 becomes UNLOCKED and the rest NOT_AVAILABLE.
   */
  public static DoorsLockStatus applyDoorsLockStatus(DoorsLockStatus doorsLockStatus,
      BaseItem rawDoorsLockStatus) {
    char[] bits = toBinaryChars(rawDoorsLockStatus);
    char[] firstHalf = firstHalf(bits);
    char[] lastHalf = secondHalf(bits);
    for (int i = 0; i < firstHalf.length; i++) {
      if (firstHalf[i] == '1') {
        if (lastHalf[i] == '1') {
          doorsLockStatus = (DoorsLockStatus)setStatusField(doorsLockStatus, DoorLockState.UNLOCKED, i);
        } else {
          doorsLockStatus = (DoorsLockStatus) setStatusField(doorsLockStatus,
              DoorLockState.LOCKED, i);
        }
      } else {
        doorsLockStatus = (DoorsLockStatus) setStatusField(doorsLockStatus,
            DoorLockState.NOT_AVAILABLE, i);
      }
    }
    return doorsLockStatus;
  }

  @Override
  public final String getName() {
    return "GetVehicleData";
  }

  /**
   * Parameters for the use case execution
   */
  public final static class Params {

    /**
     * Holds the varargs array as given; Params.of() with no arguments gives an empty array, which
     * leaves the fetcher no entries to request.
     */
    private final DataItem[] dataItems;

    private Params(DataItem... dataItems) {
      this.dataItems = dataItems;
    }

    public static Params of(DataItem... dataItems) {
      return new Params(dataItems);
    }

    public static DataItem[] getDataItems(Params params) {
      return params.dataItems;
    }

    /**
     * Wraps the array in a list so each DataItem's own toString is printed instead of the array
     * identity.
     */
    @Override public String toString() {
      return "Params{" +
          "dataItems=" + Arrays.asList(dataItems).toString() +
          '}';
    }
  }

}
