/*
 * Provider that builds a new DeviceComponentCache on every get call, while create returns one
 * shared factory held in a nested holder class that the JVM initialises once, on first access.
 */
package com.solraria.kaas.ble.internal.cache;

import javax.inject.Provider;

public final class DeviceComponentCache_Factory implements Provider<DeviceComponentCache> {
  @Override
  public DeviceComponentCache get() {
    return newInstance();
  }

  public static DeviceComponentCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DeviceComponentCache newInstance() {
    return new DeviceComponentCache();
  }

  public static final class InstanceHolder {
    private static final DeviceComponentCache_Factory INSTANCE = new DeviceComponentCache_Factory();

    private InstanceHolder() {
    }
  }
}
