package com.callebex.sdk;

import com.callebex.sdk.service.Api;
import com.callebex.sdk.service.Ble;
import com.callebex.sdk.service.Core;
import com.callebex.sdk.service.Nfc;
import com.callebex.sdk.service.core.callback.ServiceStateCallback;

/**
 * What an app holding the bound OTA service offers: the service's views (null while unbound), and a
 * callback once it is bound.
 */
public interface ICalleBexApplication {
    Api getApi();

    Ble getBle();

    Core getCore();

    Nfc getNfc();

    void getApi(ServiceStateCallback callback);

    void getBle(ServiceStateCallback callback);

    void getCore(ServiceStateCallback callback);

    void getNfc(ServiceStateCallback callback);

    void setOnListenService(ServiceStateCallback callback);
}
