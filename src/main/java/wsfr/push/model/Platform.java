/*
 * Push target platform, which Gson writes as lowercase android or ios.
 */
package wsfr.push.model;

import com.google.gson.annotations.SerializedName;

/**
 * The platform a push goes to.
 */
public enum Platform {
    @SerializedName("android") ANDROID,
    @SerializedName("ios") IOS;

    public static Platform android() {
        return ANDROID;
    }

    public static Platform ios() {
        return IOS;
    }
}
