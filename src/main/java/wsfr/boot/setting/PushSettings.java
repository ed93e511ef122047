/*
 * Holds the app key, master secret and server location for the push server; each stays null while
 * its property is unset.
 */
package wsfr.boot.setting;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from "push.*" properties.
 */
@ConfigurationProperties(prefix = "push")
public class PushSettings {
    /**
     * Binding goes through the setters, so every property needs its public setter for Spring Boot
     * to fill it.
     */
    private String appKey;

    private String masterSecret;

    /**
     * Host and optional port of the push server, with no scheme.
     */
    private String serverLocation;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getMasterSecret() {
        return masterSecret;
    }

    public void setMasterSecret(String masterSecret) {
        this.masterSecret = masterSecret;
    }

    public String getServerLocation() {
        return serverLocation;
    }

    public void setServerLocation(String serverLocation) {
        this.serverLocation = serverLocation;
    }
}
