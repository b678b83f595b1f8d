/*
 * Weak reference to a DeviceComponent whose equality, hashing and contains test look at the
 * component's device rather than at the component object, so references to two different
 * components for the same device compare equal. The nested Provider interface lets callers supply
 * a factory for these references. Once the referent is collected, isEmpty reports true, equals
 * returns false and hashCode falls to 0.
 */
package com.solraria.kaas.ble.internal.cache;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.DeviceComponent;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class DeviceComponentWeakReference extends WeakReference<DeviceComponent>
{
  public interface Provider
  {
    DeviceComponentWeakReference provide(final DeviceComponent deviceComponent);
  }

  public DeviceComponentWeakReference(final DeviceComponent deviceComponent)
  {
    super(deviceComponent);
  }

  public DeviceComponentWeakReference(final DeviceComponent deviceComponent,
                                      final ReferenceQueue<? super DeviceComponent> referenceQueue)
  {
    super(deviceComponent, referenceQueue);
  }

  public boolean contains(final Object comparable)
  {
    final DeviceComponent deviceComponent = get();

    // Compares devices by identity (==), which is stricter than the equals-based check in equals
    // below; returns false if the argument is not a DeviceComponent or the referent is gone.
    return comparable instanceof DeviceComponent
        && deviceComponent != null
        && ((DeviceComponent) comparable).provideDevice() == deviceComponent.provideDevice();
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof WeakReference))
      return false;

    final WeakReference<?> weakReference = (WeakReference<?>) o;

    final DeviceComponent deviceComponent = get();
    final Object weakReferencedObject = weakReference.get();

    return deviceComponent != null
        && weakReferencedObject instanceof DeviceComponent
        && deviceComponent.provideDevice().equals(((DeviceComponent) weakReferencedObject).provideDevice());
  }

  @Override
  public int hashCode()
  {
    final DeviceComponent deviceComponent = get();

    if(Utils.isNull(deviceComponent))
      return 0;

    return deviceComponent.provideDevice().hashCode();
  }

  /**
   * @return True if the reference has been cleared, else false.
   */
  public boolean isEmpty()
  {
    return get() == null;
  }
}
