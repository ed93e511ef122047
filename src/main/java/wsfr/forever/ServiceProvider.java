/*
 * An immutable record of one registered provider, holding its service name, location and port, all
 * fixed at construction.
 */
package wsfr.forever;

/**
 * 注册中心服务提供者 .
 */
public class ServiceProvider {
    private String name;
    private String location;
    private int port;

    public ServiceProvider(String name, String location, int port) {
        this.name = name;
        this.location = location;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public int getPort() {
        return port;
    }
}
