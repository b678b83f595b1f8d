/*
 * Maps box names to device components through weak references kept in a private HashMap,
 * overriding get, put, remove, containsValue and entrySet. The other Map methods that AbstractMap
 * builds on entrySet, such as size or containsKey, therefore also evict entries whose reference
 * reports empty.
 */
package com.solraria.kaas.ble.internal.cache;

import com.solraria.kaas.ble.internal.DeviceComponent;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Device components by box name, held weakly: a device nobody holds any more is dropped, and the
 * next look-up builds a new one.
 */
public class DeviceComponentCache extends AbstractMap<String, DeviceComponent> {
    private final HashMap<String, DeviceComponentWeakReference> references = new HashMap<>();
    /**
     * Each put wraps its component in a new reference from this provider; an existing reference
     * for the name is replaced, not reused.
     */
    private final DeviceComponentWeakReference.Provider referenceProvider = DeviceComponentWeakReference::new;

    @Override
    public DeviceComponent get(Object bluetoothName) {
        final DeviceComponentWeakReference reference = references.get(bluetoothName);
        // Null both for a name never stored and for one whose reference no longer yields a
        // component, so callers cannot tell the two apart.
        return reference == null ? null : reference.get();
    }

    @Override
    public DeviceComponent put(String bluetoothName, DeviceComponent deviceComponent) {
        // The previous value is read through get, so a cleared previous entry reports null.
        final DeviceComponent previous = get(bluetoothName);
        references.put(bluetoothName, referenceProvider.provide(deviceComponent));
        return previous;
    }

    @Override
    public DeviceComponent remove(Object bluetoothName) {
        final DeviceComponentWeakReference reference = references.remove(bluetoothName);
        return reference == null ? null : reference.get();
    }

    @Override
    public boolean containsValue(Object deviceComponent) {
        for (DeviceComponentWeakReference reference : references.values()) {
            if (reference.contains(deviceComponent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleared references are evicted first, so every entry returned still has its component.
     */
    @Override
    public Set<Map.Entry<String, DeviceComponent>> entrySet() {
        final Set<Map.Entry<String, DeviceComponent>> entries = new HashSet<>();
        for (Iterator<Map.Entry<String, DeviceComponentWeakReference>> it = references.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<String, DeviceComponentWeakReference> entry = it.next();
            if (entry.getValue().isEmpty()) {
                // Removing through the iterator keeps the walk over the HashMap from failing with
                // ConcurrentModificationException.
                it.remove();
            } else {
                entries.add(new CacheEntry(entry.getKey(), entry.getValue()));
            }
        }
        // A fresh HashSet snapshot: changing it leaves the cache untouched.
        return entries;
    }
}
