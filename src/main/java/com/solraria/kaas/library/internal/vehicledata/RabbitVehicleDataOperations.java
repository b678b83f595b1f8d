/*
 * Implements vehicle-data operations for Rabbit BLE connections by casting each connection to
 * RabbitBleConnection, calling its VehicleDataService and converting replies into the library's
 * Item and SynthesisResponse types. Fetching either requests the caller's items or, when none are
 * given, discovers first and requests every discovered id; subscribing turns per-item change
 * options into a SubscribeVehicleDataRequest. The cast runs before any stream is built, so a
 * connection of another type throws ClassCastException from the call itself.
 */
package com.solraria.kaas.library.internal.vehicledata;

import com.solraria.kaas.ble.Utils;

import android.util.SparseArray;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.Unit;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

public final class RabbitVehicleDataOperations implements VehicleDataOperations
{
    @Inject
    public RabbitVehicleDataOperations()
    {
    }

    @Override
    public Single<List<Item>> discoverItems(KaasBleConnection connection)
    {
        //noinspection CastToConcreteClass
        VehicleDataService vehicleDataService = ((RabbitBleConnection)connection).getVehicleDataService();
        return vehicleDataService.discoverVehicleData()
            .map(RabbitVehicleDataOperations::toItems);
    }

    @Override
    public Single<SynthesisResponse> fetchSynthesis(KaasBleConnection connection, SynthesisRequest request)
    {
        //noinspection CastToConcreteClass
        VehicleDataService vehicleDataService = ((RabbitBleConnection)connection).getVehicleDataService();
        Single<GetVehicleDataRequest> dataItemRequestSingle;

        // An empty item list costs an extra discovery round trip before the data request; a
        // non-empty list is sent as given, unchecked against what the vehicle offers.
        if (request.getItemList().isEmpty())
        {
            // discover the available items and request all of them
            dataItemRequestSingle = vehicleDataService.discoverVehicleData()
                .map(RabbitVehicleDataOperations::buildVehicleDataRequest);
        }
        else
        {
            // This path passes 5 as the first constructor argument while buildVehicleDataRequest
            // passes 3, so the two paths differ in that value as well as in their items.
            GetVehicleDataRequest vehicleDataRequest = new GetVehicleDataRequest(5, request.getItemList());

            dataItemRequestSingle = Single.just(vehicleDataRequest);
        }

        // Both paths meet here: the data request goes out only once the request Single emits, and
        // a failed discovery fails the result without sending it.
        return dataItemRequestSingle.flatMap(vehicleDataService::requestVehicleData)
            .map(RabbitVehicleDataOperations::toSynthesisResponse);
    }

    @Override
    public Flowable<SynthesisResponse> subscribeSynthesis(
        KaasBleConnection connection,
        SynthesisChangedRequest request
    )
    {
        //noinspection CastToConcreteClass
        VehicleDataService vehicleDataService = ((RabbitBleConnection)connection).getVehicleDataService();
        // Stays null when the caller gives no request, and null is then passed on to
        // vehicleDataReceived as is.
        SubscribeVehicleDataRequest subscribeRequest = null;

        if (Utils.nonNull(request))
        {
            subscribeRequest = new SubscribeVehicleDataRequest();
            SparseArray<SynthesisChangedOptions> itemMap = request.getItemSynthesisChanged();

            // keyAt gives each item id and get(key) the options stored under it; every item gets
            // its own new option carrying the caller's thresholds, on-change setting and period.
            for (int i = 0; i < itemMap.size(); i++)
            {
                Integer key = itemMap.keyAt(i);
                SynthesisChangedOptions value = itemMap.get(key);
                SubscriptionOptions option = SubscriptionOptions.buildOnChangeOption();
                option.setHighThreshold(value.getHighThreshold());
                option.setLowThreshold(value.getLowThreshold());
                option.setOnChange(value.getOnChange());
                option.setPeriod(value.getPeriod());

                subscribeRequest.addItemSubscription(key, option);
            }
        }

        // Each service update becomes its own SynthesisResponse, one per emission.
        return vehicleDataService.vehicleDataReceived(subscribeRequest)
            .map(RabbitVehicleDataOperations::toSynthesisResponse);
    }

    /**
     * Keeps the service's order, one Item.valueOf per id; an empty discovery yields an empty list.
     */
    private static List<Item> toItems(DiscoverVehicleDataResponse result)
        throws Exception
    {
        List<Item> items = new ArrayList<Item>();

        for (Long itemID : result.getItemList())
        {
            items.add(Item.valueOf(itemID));
        }

        return items;
    }

    /**
     * Puts every discovered id into one request; an empty discovery yields a request with no
     * items.
     */
    private static GetVehicleDataRequest buildVehicleDataRequest(DiscoverVehicleDataResponse result)
        throws Exception
    {
        GetVehicleDataRequest vehicleDataRequest = new GetVehicleDataRequest(3);

        for (Long itemID : result.getItemList())
        {
            vehicleDataRequest.addItem(itemID);
        }

        return vehicleDataRequest;
    }

    /**
     * Builds one entry per SparseArray key, in ascending key order, with one SynthesisObject per
     * item response; error and value are always copied, timestamp and unit only when non-null.
     */
    private static SynthesisResponse toSynthesisResponse(VehicleDataResponse result)
        throws Exception
    {
        SynthesisResponse synthesisResponse = new SynthesisResponse();

        for (int i = 0; i < result.getVehicleDataItems().size(); i++)
        {
            int key = result.getVehicleDataItems().keyAt(i);
            List<VehicleDataItemResponse> synthesisObjectsResponse = result.getVehicleDataItems().get(key);
            List<SynthesisObject> synthesisObjects = new ArrayList<SynthesisObject>();

            for (VehicleDataItemResponse response : synthesisObjectsResponse)
            {
                SynthesisObject synthesisObject = new SynthesisObject();
                synthesisObject.setError(response.getError());
                synthesisObject.setValue(response.getValue());

                // Example: a timestamp of 90 becomes a DateTime 90000 ms after the epoch.
                if (Utils.nonNull(response.getTimestamp()))
                {
                    // timestamp is given in seconds
                    synthesisObject.setTimestamp(new DateTime(response.getTimestamp() * 1000L));
                }

                if (Utils.nonNull(response.getUnit()))
                {
                    synthesisObject.setUnit(Unit.valueOf(response.getUnit()));
                }

                synthesisObjects.add(synthesisObject);
            }

            synthesisResponse.addItem(Item.valueOf(key), synthesisObjects);
        }

        return synthesisResponse;
    }
}
