/*
 * Runs as the flatMap step of a vehicle data read. Given the selected virtual key, it finds that
 * key's Bluetooth connection and chooses a controller by the key's module type. It then splits the
 * requested items into weight-limited synthesis requests, sends them one after another, and folds
 * every response into a single VehicleDataResponse. Merging reduces each item's readings to one
 * value, drops items that report an error, and stores the rest in typed fields, using the
 * GetVehicleDataUseCase helpers for bit-coded and rounded values. Only the client, controller list
 * and items fixed at construction are shared between calls.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VehicleDataResponse.BaseItem;
import com.solraria.kaas.library.external.VehicleDataResponse.BatteryCapacity;
import com.solraria.kaas.library.external.VehicleDataResponse.BatteryVoltage;
import com.solraria.kaas.library.external.VehicleDataResponse.BooleanItem;
import com.solraria.kaas.library.external.VehicleDataResponse.CoolantTemperature;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsCloseStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.EngineSpeed;
import com.solraria.kaas.library.external.VehicleDataResponse.FloatArrayItem;
import com.solraria.kaas.library.external.VehicleDataResponse.FloatItem;
import com.solraria.kaas.library.external.VehicleDataResponse.FuelLevel;
import com.solraria.kaas.library.external.VehicleDataResponse.GasLevel;
import com.solraria.kaas.library.external.VehicleDataResponse.GpsLocation;
import com.solraria.kaas.library.external.VehicleDataResponse.IgnitionStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.IntegerItem;
import com.solraria.kaas.library.external.VehicleDataResponse.LongItem;
import com.solraria.kaas.library.external.VehicleDataResponse.Odometer;
import com.solraria.kaas.library.external.VehicleDataResponse.RemainingEngineOilLife;
import com.solraria.kaas.library.external.VehicleDataResponse.StateOfCharge;
import com.solraria.kaas.library.external.VehicleDataResponse.StringItem;
import com.solraria.kaas.library.external.VehicleDataResponse.TirePressure;
import com.solraria.kaas.library.external.VehicleDataResponse.VehicleSpeed;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowsCloseStatus;
import com.solraria.kaas.library.internal.vehicledata.UnsupportedVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;

public final class VehicleDataFetcher implements Function {

  private KaasBleClient bleClient;
  /**
   * Raw list scanned in order by apply; the first entry whose class fits the key's module type is
   * used.
   */
  private List controllers;
  /**
   * Requested items; each DataItem can carry several entries, each with its own reference and
   * weight.
   */
  private DataItem[] items;

  public VehicleDataFetcher(KaasBleClient bleClient, List controllers, DataItem[] items) {
    this.bleClient = bleClient;
    this.controllers = controllers;
    this.items = items;
  }

  /**
   * Walks the responses in list order, so when two responses carry the same plain item, the later
   * one overwrites the field. Tyre pressures and the door, lock and window statuses instead build
   * up on one shared object.
   */
  private static VehicleDataResponse mergeResponses(List responses) {
    VehicleDataResponse output = new VehicleDataResponse();

    for (Object inputObject : responses) {
      SynthesisResponse input = (SynthesisResponse) inputObject;
      for (Entry<Item, List<SynthesisObject>> item : input.getSynthesisResponseItems().entrySet()) {
        // Reduces one item's readings to a single BaseItem. For Float readings the largest value
        // is kept with its own timestamp, unit and error, so 3.5, 7.0 and 5.2 keep 7.0. For every
        // other type the last reading wins. An empty reading list leaves this null, and the item
        // is skipped.
        BaseItem outputItem = null;
        for (SynthesisObject synthesisObject : item.getValue()) {
          if (synthesisObject.getValue() instanceof Float) {
            if (Utils.isNull(outputItem)) {
              outputItem = new FloatItem((Float) synthesisObject.getValue(),
                  synthesisObject.getTimestamp(),
                  synthesisObject.getUnit(),
                  synthesisObject.getError());
            } else {
              if ((Float) synthesisObject.getValue() > (Float) outputItem.getValue()) {
                outputItem = new FloatItem((Float) synthesisObject.getValue(),
                    synthesisObject.getTimestamp(),
                    synthesisObject.getUnit(),
                    synthesisObject.getError());
              }
            }
          } else if (synthesisObject.getValue() instanceof Long) {
            outputItem = new LongItem((Long) synthesisObject.getValue(),
                synthesisObject.getTimestamp(),
                synthesisObject.getUnit(),
                synthesisObject.getError());
          } else if (synthesisObject.getValue() instanceof Integer) {
            outputItem = new IntegerItem((Integer) synthesisObject.getValue(),
                synthesisObject.getTimestamp(),
                synthesisObject.getUnit(),
                synthesisObject.getError());
          } else if (synthesisObject.getValue() instanceof String) {
            outputItem = new StringItem(synthesisObject.getValue().toString(),
                synthesisObject.getTimestamp(),
                synthesisObject.getUnit(),
                synthesisObject.getError());
          } else if (synthesisObject.getValue() instanceof Boolean) {
            outputItem = new BooleanItem((Boolean) synthesisObject.getValue(),
                synthesisObject.getTimestamp(),
                synthesisObject.getUnit(),
                synthesisObject.getError());
          } else if (synthesisObject.getValue() instanceof List) {
            outputItem = new FloatArrayItem((List<Float>) synthesisObject.getValue(),
                synthesisObject.getTimestamp(),
                synthesisObject.getUnit(),
                synthesisObject.getError());
          } else {
            outputItem = new BaseItem<>(synthesisObject.getValue(),
                synthesisObject.getTimestamp(),
                synthesisObject.getUnit(),
                synthesisObject.getError());
          }
        }
        // Items with a non-zero error code are dropped here, so a failed reading never replaces a
        // field set earlier.
        if (!Utils.isNull(outputItem) && outputItem.getError() == 0) {
          switch (item.getKey()) {

            case ITEM_STATEOFCHARGE:
              output.stateOfCharge = new StateOfCharge(outputItem);
              break;
            // Fills the transmission position only if nothing set it yet, while ITEM_TRANSMISSION
            // below always overwrites, so ITEM_TRANSMISSION wins whichever of the two arrives
            // first.
            case ITEM_ANON0:
              if(Utils.isNull(output.transmissionPosition)) {
                output.transmissionPosition = GetVehicleDataUseCase
                    .toTransmissionPosition(outputItem);
              }
              break;
            case ITEM_TRANSMISSION:
              output.transmissionPosition =
                  GetVehicleDataUseCase.toTransmissionPosition(outputItem);
              break;
            case ITEM_BATTERYVOLTAGE:
              output.batteryVoltage = new BatteryVoltage(outputItem);
              break;
            case ITEM_BATTERYCAPACITY:
              output.batteryCapacity = new BatteryCapacity(outputItem);
              break;
            case ITEM_ENGINEOIL_REMAININGLIFE:
              output.remainingEngineOilLife = new RemainingEngineOilLife(outputItem);
              break;
            case ITEM_COOLANTTEMPERATURE:
              output.coolantTemperature = new CoolantTemperature(outputItem);
              break;
            case ITEM_ENGINESPEED:
              output.engineSpeed = new EngineSpeed(outputItem);
              break;
            case ITEM_VEHICLESPEED:
              output.vehicleSpeed = new VehicleSpeed(outputItem);
              break;
            // A position value that is not a list is replaced by an empty-list item that keeps its
            // time, unit and error, so GpsLocation always receives a list-valued item.
            case ITEM_GNSS_POSITION:
              if (!(outputItem instanceof FloatArrayItem)) {
                outputItem = new BaseItem<>(Arrays.asList(),
                    outputItem.getTime(),
                    outputItem.getUnit(),
                    outputItem.getError());
              }
              output.gpsLocation = new GpsLocation(outputItem);
              break;
            case ITEM_ODOMETER:
              output.odometer = new Odometer(outputItem);
              break;
            case ITEM_IGNITIONSTATUS:
              // Float ignition values are rounded to the nearest int, so 1.0 becomes 1 and 0.4
              // becomes 0.
              if(outputItem instanceof FloatItem) {
                output.ignitionStatus = new IgnitionStatus(new IntegerItem(Math.round((float)outputItem.getValue()), outputItem.getTime(), outputItem.getUnit(), outputItem.getError()));
              } else {
                output.ignitionStatus = new IgnitionStatus(outputItem);
              }
              break;
            case ITEM_FUELLEVEL:
              output.fuelLevel = new FuelLevel(outputItem);
              break;
            case ITEM_GAS_LEVEL:
              output.gasLevel = new GasLevel(outputItem);
              break;
            case ITEM_TYREPRESSUREFRONTLEFT:
              // The first tyre item to arrive creates TirePressure from its own item; after that,
              // each corner sets only its value, which has to be a Float for the cast to succeed.
              if (Utils.isNull(output.tirePressure)) {
                output.tirePressure = new TirePressure(outputItem);
              }
              output.tirePressure.setFrontLeft((Float) outputItem.getValue());
              break;
            case ITEM_TYREPRESSUREFRONTRIGHT:
              if (Utils.isNull(output.tirePressure)) {
                output.tirePressure = new TirePressure(outputItem);
              }
              output.tirePressure.setFrontRight((Float) outputItem.getValue());
              break;
            case ITEM_TYREPRESSUREREARRIGHT:
              if (Utils.isNull(output.tirePressure)) {
                output.tirePressure = new TirePressure(outputItem);
              }
              output.tirePressure.setRearRight((Float) outputItem.getValue());
              break;
            case ITEM_TYREPRESSUREREARLEFT:
              if (Utils.isNull(output.tirePressure)) {
                output.tirePressure = new TirePressure(outputItem);
              }
              output.tirePressure.setRearLeft((Float) outputItem.getValue());
              break;
            case ITEM_DOORS_CLOSE_STATUS:
              // The status object is created once from the first item of its kind and then decoded
              // bit by bit. A later item of the same kind reapplies its bits to the same object
              // and overwrites every position the switch handles.
              if (Utils.isNull(output.doorsCloseStatus)) {
                output.doorsCloseStatus = new DoorsCloseStatus(outputItem);
              }
              output.doorsCloseStatus =
                  GetVehicleDataUseCase.applyDoorsCloseStatus(output.doorsCloseStatus, outputItem);
              break;
            case ITEM_DOORS_LOCK_STATUS:
              if(Utils.isNull(output.doorsLockStatus)) {
                output.doorsLockStatus =
                    new VehicleDataResponse.DoorsLockStatus(outputItem);
              }
              output.doorsLockStatus =
                  GetVehicleDataUseCase
                      .applyDoorsLockStatus(output.doorsLockStatus, outputItem);
              break;
            case ITEM_WINDOWS_CLOSE_STATUS:
              if(Utils.isNull(output.windowsStatus)) {
                output.windowsStatus = new WindowsCloseStatus(outputItem);
              }
              output.windowsStatus =
                  GetVehicleDataUseCase
                      .applyWindowsCloseStatus(output.windowsStatus, outputItem);
              break;
            // Items without a typed field are appended to the generic list in the order they are
            // met.
            default:
              output.generic.add(outputItem);
          }
        }
      }
    }

    return output;
  }

  /**
   * Public entry used as the method reference at the end of fetchAll; it only delegates to
   * mergeResponses.
   */
  public static VehicleDataResponse merge(List responses) {
    return mergeResponses(responses);
  }

  /**
   * Must return a Single because flatMap expects one. A missing device is thrown rather than
   * returned as an error Single; RxJava's flatMap catches the exception and turns it into the
   * outer Single's error.
   */
  @Override public Object apply(Object virtualKeyObject) throws Exception {
    VirtualKeyPrivate vk = (VirtualKeyPrivate) virtualKeyObject;
    KaasDevice connectedDevice = bleClient.getKaasDevice(vk.getBluetoothName());
    if (Utils.isNull(connectedDevice)) {
      throw new KaaSBleException("No active connection or device not scanned");
    }
    KaasBleConnection conn = connectedDevice.getKaasBleConnection();

    // Rabbit keys need a RabbitVehicleDataOperations instance, and mouse keys an
    // UnsupportedVehicleDataOperations instance. Other module types, or a list without the
    // matching class, fall through to the error Single below.
    for (Object controller : controllers) {
      if ((controller instanceof RabbitVehicleDataOperations) &&
          vk.getSharedDeviceModuleType() == ModuleType.RABBIT) {
        return fetchAll(conn, (VehicleDataOperations) controller);
      } else if ((controller instanceof UnsupportedVehicleDataOperations) &&
          vk.getSharedDeviceModuleType() == ModuleType.MOUSE) {
        return fetchAll(conn, (VehicleDataOperations) controller);
      }
    }

    return Single.error(new IllegalArgumentException("Implementation not available"));

  }

  /**
   * Batches the item references into SynthesisRequests, sends each through the chosen controller,
   * and merges all responses into one result.
   */
  private Single<VehicleDataResponse> fetchAll(KaasBleConnection conn,
      VehicleDataOperations controller) {
    ArrayList<SynthesisRequest> listOfRequests = new ArrayList<>();

    SynthesisRequest synthesisRequest = new SynthesisRequest();
    ArrayList<Single<SynthesisResponse>> singles = new ArrayList<>();

    // The weight starts at 1 and adds the weight of each item placed in the current request.
    // Example with weights 100, 100 and 100: the sum goes 101, 201, then 301 reaches the limit.
    // The first request then holds two items, and the third item starts a new request whose count
    // restarts at 1 plus that item's weight.
    int weight = 1;

    for (DataItem dataItem : items) {
      for (DataItem.Entry itemEntry : dataItem.dataItems) {
        // Skips a reference already in the request being filled; a reference that sits in an
        // earlier, already closed request is added again.
        if (synthesisRequest.getItemList().contains(itemEntry.ref.getValue())) {
          continue;
        }
        weight = weight + itemEntry.weight;
        // start a new request once the accumulated weight reaches 245
        if (weight >= 245) {
          // The filled request is closed before the current item is added, so the item that
          // crossed the limit opens the next one. An item weighing 244 or more closes the current
          // request even when it is still empty.
          listOfRequests.add(synthesisRequest);
          synthesisRequest = new SynthesisRequest();
          weight = 1 + itemEntry.weight;
        }
        synthesisRequest.addItem(itemEntry.ref.getValue());
      }
    }
    // Adds the last, partly filled request; when no entries were given, the list stays empty.
    if (!synthesisRequest.getItemList().isEmpty()) {
      listOfRequests.add(synthesisRequest);
    }
    // Builds one Single per request in batching order, which concat keeps when it subscribes to
    // them in turn.
    for (SynthesisRequest request : listOfRequests) {
      singles.add(controller.fetchSynthesis(conn, request));
    }

    // requests run one after another; all responses are collected into a single list
    return Single.concat(singles)
        .buffer(listOfRequests.size())
        .singleOrError()
        .map(VehicleDataFetcher::merge);
  }

}
