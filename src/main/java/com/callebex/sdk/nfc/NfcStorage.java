/*
 * Keeps NFC data in a private SharedPreferences file named nfc_storage: a synthesis string, a
 * semicolon-joined list of hex event values, and a uuid. Each getter falls back to a fixed default
 * string when nothing is stored. Writes use apply, so they are committed asynchronously.
 */
package com.callebex.sdk.nfc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.callebex.sdk.core.util.HexCodec;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NfcStorage {
    private SharedPreferences prefs;

    public NfcStorage(Context context) {
        prefs = context.getSharedPreferences("nfc_storage", Context.MODE_PRIVATE);
    }

    /**
     * Leaves prefs null. Every method reads prefs, so calls on an instance built this way throw
     * NullPointerException.
     */
    public NfcStorage() {}

    public final void saveSynthesis(String str) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Synthesis", str);
        edit.apply();
    }

    public final List<EventValue> getEventValues() {
        List<EventValue> arrayList = new ArrayList<>();
        // Entries are split on ';', the separator saveEventValues joins with.
        String[] split = prefs.getString("EventValue", "00000000").split(";");
        int length = split.length;

        int i = 0;
        // The outer loop runs once, because the for loop consumes every entry and the return
        // follows it.
        while (true) {
            for (; i < length; i++) {
                String hex = split[i];
                byte[] bytes = HexCodec.fromHex(hex);
                // A 4-byte entry becomes a 3-byte event plus an unsigned value from the last byte,
                // so 0xFF gives 255, not -1. An entry of any other length keeps all its bytes as
                // the event and pairs them with 0.
                if (bytes.length == 4) {
                    arrayList.add(new EventValue(new EventByte(Arrays.copyOfRange(bytes, 0, 3)), Integer.valueOf(bytes[3] & 255)));
                } else {
                    arrayList.add(new EventValue(new EventByte(bytes), Integer.valueOf(0)));
                }
            }

            return arrayList;
        }
    }

    public final String getEventValueRaw() {
        return this.prefs.getString("EventValue", "00000000");
    }

    public final String getUuid() {
        return this.prefs.getString("uuid", "00000000000000000000000000000000");
    }

    public final Synthesis getSynthesis() {
        return new Synthesis(this.prefs.getString("Synthesis", "000000000000000000000000000000000000000000000000"));
    }

    public final void saveEventValues(List<String> list) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("EventValue", TextUtils.join(";", list));
        edit.apply();
    }
}
