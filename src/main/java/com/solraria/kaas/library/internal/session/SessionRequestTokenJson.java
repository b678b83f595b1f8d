/*
 * Gson maps these public fields to and from JSON under the names in @SerializedName, and @Keep
 * stops the Android code shrinker from removing them. The fields hold the details a client sends
 * when it asks for a session: versions, platform, device and keys.
 */
package com.solraria.kaas.library.internal.session;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class SessionRequestTokenJson {

    @SerializedName("version")
    @Keep
    public Integer version;
    @SerializedName("sdkVersion")
    @Keep
    public String sdkVersion;
    @SerializedName("phoneOS")
    @Keep
    public String phoneOS;
    @SerializedName("phoneOSVersion")
    @Keep
    public String phoneOSVersion;
    /**
     * The boxed Integer and Boolean types let a field stay null when it was never set, where int
     * or boolean would default to 0 or false.
     */
    @SerializedName("runOnSimulator")
    @Keep
    public Boolean runOnSimulator;
    @SerializedName("runWithAdminRights")
    @Keep
    public Boolean runWithAdminRights;
    @SerializedName("onlinePublicKey")
    @Keep
    public String onlinePublicKey;
    @SerializedName("offlinePublicKey")
    @Keep
    public String offlinePublicKey;
    @SerializedName("phoneUniqueIdentifier")
    @Keep
    public String phoneUniqueIdentifier;
    @SerializedName("phoneBrand")
    @Keep
    public String phoneBrand;
    @SerializedName("phoneModel")
    @Keep
    public String phoneModel;
    @SerializedName("pushProviderToken")
    @Keep
    public String pushProviderToken;

}
