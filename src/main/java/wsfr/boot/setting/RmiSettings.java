package wsfr.boot.setting;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from "rmi.*" properties.
 */
@ConfigurationProperties(prefix = "rmi")
public class RmiSettings {
    /**
     * The RMI registry port services are exported and announced on; RMI's own default when unset.
     */
    private int port = 1099;

    /**
     * Connect and read timeout of client sockets, in ms; 0 waits forever.
     */
    private int timeout;

    /**
     * Every ...ServiceImpl under this package is exported.
     */
    private String serviceBasePackage;

    /**
     * 1099 stays unless rmi.port is set. Providers announce this port, so clients connect to it.
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Null unless rmi.serviceBasePackage is set. No default package applies.
     */
    public String getServiceBasePackage() {
        return serviceBasePackage;
    }

    public void setServiceBasePackage(String serviceBasePackage) {
        this.serviceBasePackage = serviceBasePackage;
    }
}
