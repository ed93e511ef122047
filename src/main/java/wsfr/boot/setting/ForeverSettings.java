/*
 * Binds the "forever.etcdLocation" configuration property into etcdLocation, read back through its
 * getter.
 */
package wsfr.boot.setting;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "forever")
public class ForeverSettings {
    private String etcdLocation;

    public String getEtcdLocation() {
        return etcdLocation;
    }

    public void setEtcdLocation(String etcdLocation) {
        this.etcdLocation = etcdLocation;
    }
}
