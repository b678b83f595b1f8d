/*
 * Reads up to two ids from an injected provider and writes each non-empty one into storage under
 * its own key, then calls setEncodedCommand on the provider. getEncodedCommand transforms a string
 * char by char, and the static flowCounter, which setEncodedCommand also writes, picks its branch.
 */
package com.solraria.kaas.core.security.provider.a;

import android.graphics.PointF;
import android.widget.ExpandableListView;

import com.solraria.kaas.logging.Plop;

import javax.inject.Inject;

public final class DeviceIdProvider {

    public static int branchCounter = 1;
    public static int flowCounter;
    public static long xorKey = -2390285088104224976L;
    public final getId deviceIdProvider;
    public final setSharedDeviceId storage;

    @Inject
    public DeviceIdProvider(getId deviceIdProvider, setSharedDeviceId storage) {
        this.deviceIdProvider = deviceIdProvider;
        this.storage = storage;
    }

    public final void setEncodedCommand() {
        // Hand the first id from the provider to storage
        String deviceId = deviceIdProvider.setSharedDeviceId(((getId.getEncodedCommand) null).getSharedDeviceId_3);
        // An empty first id skips every step below, including the second lookup and the provider
        // call.
        if (!deviceId.isEmpty()) {
            float length = PointF.length(0.0F, 0.0F);
            // PointF.length(0, 0) is 0, so the sign term is 0 and count is 5653.
            int count = 5653 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);

            Plop.d(getEncodedCommand("", count).intern());

            this.storage.setSharedDeviceId(setSharedDeviceId.getSharedDeviceId.setSharedDeviceId, deviceId);

            // Hand the second id to storage when the provider has one
            deviceId = deviceIdProvider.setSharedDeviceId(((getId.getEncodedCommand) null).setSharedDeviceId);

            // The second id is stored only when non-empty; the provider call below runs either
            // way.
            if (!deviceId.isEmpty()) {
                flowCounter = (branchCounter + 95) % 128;

                storage.setSharedDeviceId(setSharedDeviceId.getSharedDeviceId.EcuCommandPrivate, deviceId);

            }

            deviceIdProvider.setEncodedCommand();

            Plop.d(getEncodedCommand("", 26016 - ExpandableListView.getPackedPositionChild(0)).intern());

            flowCounter = (branchCounter + 21) % 128;

        }
    }

    /**
     * Transforms the characters of the given string with the given key.
     */
    public static String getEncodedCommand(String str, int i) {

        Object source = str;
        // A null str leaves source null, and input.length then throws NullPointerException.
        if (str != null) {
            branchCounter = (flowCounter + 113) % 128;
            source = str.toCharArray();
        }
        char[] input = (char[]) source;
        char[] output = new char[input.length];
        int index = 0;
        while (index < input.length) {
            // flowCounter does not change inside the loop, so one branch holds for the whole
            // string; from its initial 0, step is 77 and odd, which takes the XOR path.
            int step = flowCounter + 77;
            branchCounter = step % 128;

            if (step % 2 != 0) {
                // The long result is cast to char, keeping only its low 16 bits.
                output[index] = ((char) (input[index] ^ index * i ^ xorKey));
                index++;
            } else {
                output[index] = ((char) ((input[index] & index << i) - xorKey));
                // On this path only every 62nd char is written, and the others keep their zero
                // default.
                index += 62;
            }
        }
        return new String(output);

    }

}
