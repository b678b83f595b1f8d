/*
 * Read-only map entry that pairs a Bluetooth name with a weakly held DeviceComponent, so the value
 * can disappear once the component is garbage-collected. getValue reads through the weak reference
 * and returns null after that, and setValue always throws UnsupportedOperationException.
 */
package com.solraria.kaas.ble.internal.cache;

import com.solraria.kaas.ble.internal.DeviceComponent;

import java.util.Map;

public class CacheEntry implements Map.Entry<String, DeviceComponent>
{
  private final String bluetoothName;
  private final DeviceComponentWeakReference deviceComponentWeakReference;

  public CacheEntry(final String bluetoothName,
                    final DeviceComponentWeakReference deviceComponentWeakReference)
  {
    this.bluetoothName = bluetoothName;
    this.deviceComponentWeakReference = deviceComponentWeakReference;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;

    if (!(o instanceof CacheEntry))
      return false;

    final CacheEntry entry = (CacheEntry) o;

    // Equality needs the same name and two referents that are still alive and report equal
    // devices, because the weak reference's equals returns false when either side has been
    // cleared.
    return bluetoothName.equals(entry.getKey())
        && deviceComponentWeakReference.equals(entry.deviceComponentWeakReference);
  }

  @Override
  public int hashCode()
  {
    int result = bluetoothName.hashCode();
    // The usual 31-multiplier combination; the reference term becomes 0 once the component is
    // collected, so the entry's hash changes at that point.
    result = 31 * result + deviceComponentWeakReference.hashCode();
    return result;
  }

  @Override
  public String getKey()
  {
    return bluetoothName;
  }

  @Override
  public DeviceComponent getValue()
  {
    return deviceComponentWeakReference.get();
  }

  @Override
  public DeviceComponent setValue(DeviceComponent value)
  {
    throw new UnsupportedOperationException("Not implemented");
  }
}
