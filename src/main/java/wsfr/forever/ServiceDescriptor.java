/*
 * Snapshot of one service's providers, filled from an etcd listing by the registry manager; it
 * reports itself stale ten seconds after creation and returns a randomly chosen provider on each
 * next call.
 */
package wsfr.forever;

import java.util.ArrayList;
import java.util.List;

import wsfr.core.util.RandomUtil;

/**
 * 注册中心服务描述 .
 */
public class ServiceDescriptor {
    private long ctime;
    private volatile boolean isUpdating = false;
    private String name;
    private List<ServiceProvider> providers;

    public ServiceDescriptor(String name) {
        this.ctime = System.currentTimeMillis();
        this.name = name;
        this.providers = new ArrayList<>();
    }

    /**
     * With ctime 1000, the first call at or after 11000 returns true and sets isUpdating, so later
     * calls return false.
     */
    public boolean isNeedUpdate() {
        //更新时间超出范围就需要更新,已经处于更新状态就不再更新
        if (ctime + 10000 <= System.currentTimeMillis() && !isUpdating) {
            isUpdating = true;
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void addServiceProvider(String serviceProviderName) {
        // Accepts exactly one colon: host:8080 gives host and port 8080, while host or a:b:c
        // throws PROVIDER_NAME_INVALID; a non-numeric port fails in parseInt.
        String[] strings = serviceProviderName.split(":");
        if (strings.length != 2) {
            throw new ForeverException(serviceProviderName, ForeverException.PROVIDER_NAME_INVALID);
        }
        // 防止重复
        boolean[] found = {false};
        providers.forEach(provider -> {
            if (provider.getName().equals(serviceProviderName)) {
                found[0] = true;
            }
        });

        if (!found[0]) {
            providers.add(new ServiceProvider(serviceProviderName, strings[0], Integer.parseInt(strings[1])));
        }
    }

    /**
     * An absent name leaves the list unchanged.
     */
    public void removeServiceProvider(String serviceProviderName) {
        final ServiceProvider[] found = {null};
        providers.forEach(provider -> {
            if (provider.getName().equals(serviceProviderName)) {
                found[0] = provider;
            }
        });

        if (found[0] != null) {
            providers.remove(found[0]);
        }
    }

    /**
     * With no providers this throws PROVIDER_NOT_FOUND; otherwise it returns a randomly chosen
     * provider.
     */
    public ServiceProvider next() {
        if (providers.size() == 0) {
            throw new ForeverException(name, ForeverException.PROVIDER_NOT_FOUND);
        }
        return providers.get(RandomUtil.getRandom().nextInt(providers.size()));
    }
}
