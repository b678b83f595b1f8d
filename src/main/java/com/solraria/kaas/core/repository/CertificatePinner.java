/*
 * Keeps certificate pins grouped by host in a map from host to a list of pin strings. A Builder
 * gathers the pins, and the class can be passed through an Android Parcel. getPins hands out the
 * map itself.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CertificatePinner implements Parcelable {
    private final HashMap<String, List<String>> pins;

    public HashMap<String, List<String>> getPins() {
        return pins;
    }

    public static final Creator<CertificatePinner> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new CertificatePinner(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new CertificatePinner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole map goes through Java serialization as one value, and the Parcel constructor
        // casts it back to the same map type.
        dest.writeSerializable(this.pins);
    }

    private CertificatePinner(HashMap<String, List<String>> pins) {
        this.pins = pins;
    }

    public CertificatePinner(Parcel source) {
        this.pins = (HashMap<String, List<String>>) source.readSerializable();
    }

    public static class Builder {
        private final HashMap<String, List<String>> pins = new HashMap<>();

        public Builder() {
        }

        /**
         * Adds a pin under a host, creating the host's list on first use. A pin already listed for
         * that host is skipped, so repeated calls leave a single entry. Returns the builder so
         * calls can be chained.
         */
        public Builder add(String host, String pin) {
            List<String> hostPins;
            if (this.pins.containsKey(host)) {
                hostPins = this.pins.get(host);
            } else {
                hostPins = new ArrayList<>();
            }
            if (!hostPins.contains(pin)) {
                hostPins.add(pin);
            }
            this.pins.put(host, hostPins);
            return this;
        }

        /**
         * With no add calls, this yields a pinner whose map is empty.
         */
        public CertificatePinner build() {
            return new CertificatePinner(pins);
        }
    }
}
