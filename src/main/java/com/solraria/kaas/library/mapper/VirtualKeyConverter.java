/*
 * Converts internal VirtualKeyPrivate records into public VirtualKey objects, either one at a time
 * or over a collection. The collection method reuses the single-item mapping and drops null
 * results, so the returned list is never longer than the input.
 */
package com.solraria.kaas.library.mapper;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.external.VirtualKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public final class VirtualKeyConverter {
  @Inject
  public VirtualKeyConverter() {
  }

  /**
   * Map internal VirtualKeyPrivate objects into public API equivalents
   *
   * @param virtualKey internal virtual key object
   * @return converted public API object, or null when the input is null
   */
  public final VirtualKey toVirtualKey(VirtualKeyPrivate virtualKey) {
    if (Utils.nonNull(virtualKey)) {
      final VirtualKey virtualKeyCopy = new VirtualKey();
      virtualKeyCopy.setId(virtualKey.getId());
      // Field names differ between the two types: client-device action allowances become
      // actionsAllowedMask and numberOfActionsAllowed, the online public-key flag becomes
      // enableUserAuthenticated, and sharedDeviceId becomes vehicleId.
      virtualKeyCopy.setActionsAllowedMask(virtualKey.getClientDeviceActionsAllowed());
      virtualKeyCopy.setNumberOfActionsAllowed(virtualKey.getClientDeviceNumberOfActionsAllowed());
      virtualKeyCopy.setBluetoothName(virtualKey.getBluetoothName());
      virtualKeyCopy.setEnableUserAuthenticated(virtualKey.isFlagClientDevicePublicKeyOnline());
      virtualKeyCopy.setSerialNumber(virtualKey.getSerialNumber());
      virtualKeyCopy.setVehicleId(virtualKey.getSharedDeviceId());
      virtualKeyCopy.setSharedDeviceModuleType(virtualKey.getSharedDeviceModuleType());
      // Joda's DateTime treats a null argument as the current time, so these checks keep an absent
      // validity date unset rather than turning it into now.
      if (Utils.nonNull(virtualKey.getValidityEndDate())) {
        virtualKeyCopy.setValidityEndDate(new DateTime(virtualKey.getValidityEndDate()));
      }
      if (Utils.nonNull(virtualKey.getValidityStartDate())) {
        virtualKeyCopy.setValidityStartDate(new DateTime(virtualKey.getValidityStartDate()));
      }
      virtualKeyCopy.setVirtualKeyVersion(virtualKey.getVirtualKeyVersion());
      return virtualKeyCopy;
    }
    return null;
  }

  public final List<VirtualKey> toVirtualKeys(Collection<VirtualKeyPrivate> virtualKeys) {
    final List<VirtualKey> converted = new ArrayList<>();
    // A null collection throws NullPointerException here. Null elements are skipped because
    // toVirtualKey returns null for them.
    for (final VirtualKeyPrivate privateKey : virtualKeys) {
      final VirtualKey key = toVirtualKey(privateKey);
      if (Utils.nonNull(key)) {
        converted.add(key);
      }
    }
    return converted;
  }
}
