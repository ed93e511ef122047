/*
 * Keeps a service registry in etcd: each provider is a key named host:port under
 * /service_discovery/<service>, written with a TTL and rewritten by a daemon heartbeat until
 * unregister. find serves per-service ServiceDescriptor snapshots, reloaded from an etcd listing
 * once they are ten seconds old; subscribe shares one ForeverSubscriber per service. register and
 * unregister hold a per-service etcd lock. afterPropertiesSet must run first, after etcdLocation
 * is set, since it creates the client and maps; destroy stops the watchers and closes the client.
 */
package wsfr.forever;

import java.net.URI;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

import wsfr.cache.etcd.EtcdClient;
import wsfr.cache.etcd.EtcdClientException;
import wsfr.cache.etcd.EtcdNode;
import wsfr.cache.etcd.EtcdResult;
import wsfr.core.retry.RetryableTask;
import wsfr.core.util.LifeCycleUtil;
import wsfr.core.util.LogUtil;
import wsfr.core.util.ThreadUtil;

/**
 * 注册中心管理器 .
 */
public class ForeverRegistryManager implements InitializingBean, DisposableBean {
    private Log log = LogFactory.getLog(getClass());

    private final String ETCD_PATH_PREFIX = "/service_discovery";
    private final String SLASH = "/";
    private final String LOCK_KEY = "/service_discovery_lock";
    /**
     * etcd expires the lock key after ten seconds, so a lock that is never released frees itself.
     */
    private final String LOCK_TTL = "10";

    /**
     * Up to ten lock attempts one second apart, about nine seconds of waiting, before failing.
     */
    private final int LOCK_RETRY_TIMES = 10;
    private final int LOCK_RETRY_TIME_SPAN = 1000;

    /**
     * TTL for every provider write; the heartbeat rewrites the key every 2000 ms.
     */
    private final int SERVICE_ALIVE_TIME = 4;

    private String etcdLocation;
    private EtcdClient client;
    private Map<String, ForeverSubscriber> subscriberMap;
    private Map<String, ServiceDescriptor> serviceDescriptorMap;
    // 已注册的服务提供者路径 -> 当前心跳, 心跳只刷新其中仍属于自己的
    private Map<String, Object> registeredProviderPaths = new ConcurrentHashMap<>();

    // 减少并发查询的阻塞时间
    private Map<String, String> serviceLockKeyMap;

    public String getEtcdLocation() {
        return etcdLocation;
    }

    public void setEtcdLocation(String etcdLocation) {
        this.etcdLocation = etcdLocation;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        client = new EtcdClient(URI.create(etcdLocation));
        subscriberMap = new ConcurrentHashMap<String, ForeverSubscriber>();
        serviceDescriptorMap = new ConcurrentHashMap<String, ServiceDescriptor>();
        serviceLockKeyMap = new ConcurrentHashMap<String, String>();

        // Creates the root directory if absent, using RetryableTask's default retries; a final
        // failure fails bean initialization as ForeverException.
        try {
            new RetryableTask<Integer>(() -> {
                        EtcdNode node = client.get(ETCD_PATH_PREFIX);
                        if (node == null) {
                            client.createDir(ETCD_PATH_PREFIX);
                        }
                        return 0;})
                    .call();
        }
        catch (Exception e) {
            throw new ForeverException(e);
        }
    }

    public void destroy() throws Exception {
        // Watchers are stopped before the client they use is closed.
        subscriberMap.values().forEach(ForeverSubscriber::shutdown);
        client.close();
    }

    /**
     * Writes the provider entry once, then starts a daemon thread that refreshes it for as long as
     * the application runs and the provider stays registered. The lock covers only the first write
     * and the thread start.
     */
    public void register(String location, int port, String svcName) {
        // For svcName orders the lock key is /service_discovery_lockorders, with no separator.
        distributedLock(LOCK_KEY + svcName);
        try {
            String providerName = location + ":" + port;
            String svcPath = ETCD_PATH_PREFIX + SLASH + svcName;
            final int ServiceSpanTime = 2000;

            //先注册一次
            try {
                // Creates the service directory when missing, then writes the provider key; if
                // every retry fails, ForeverException propagates after finally releases the lock.
                new RetryableTask<Integer>(() -> {
                    EtcdNode node = client.get(svcPath);
                    if (node == null) {
                        client.createDir(svcPath);
                    }
                    client.set(svcPath + SLASH + providerName, providerName, SERVICE_ALIVE_TIME);
                    return 0;})
                        .call();
            } catch (Exception e) {
                throw new ForeverException(e);
            }

            //后台线程定期刷新注册，防止TTL过期
            String providerPath = svcPath + SLASH + providerName;
            // a new registration replaces the heartbeat of an earlier one for the same provider
            Object heartbeat = new Object();
            // Replaces any earlier token for this path, so a previous registration's heartbeat
            // fails its identity check and ends at its next loop test.
            registeredProviderPaths.put(providerPath, heartbeat);
            ThreadUtil.daemonRun(() -> {
                while (LifeCycleUtil.isApplicationRun() && registeredProviderPaths.get(providerPath) == heartbeat) {
                    try {
                        long startTime = Instant.now().toEpochMilli();
                        // If all five attempts fail, the catch logs it and the next round starts
                        // at once, with no sleep.
                        new RetryableTask<Integer>(() -> {
                                client.set(svcPath + SLASH + providerName, providerName, SERVICE_ALIVE_TIME);
                                return 0;
                        }).call();

                        // A write taking 300 ms is followed by 1700 ms of sleep; one taking 2000
                        // ms or more is followed by none.
                        int span = (int) (Instant.now().toEpochMilli() - startTime);
                        if (span < ServiceSpanTime) {
                            ThreadUtil.sleep(ServiceSpanTime - span);
                        }
                    } catch (Exception e1) {
                        // The loop keeps going after errors; it stops only when the application
                        // stops running or the provider is unregistered.
                        LogUtil.error(e1);
                    }
                }
            });
        } finally {
            distributedUnlock(LOCK_KEY + svcName);
        }

    }

    /**
     * Deletes only this provider's entry, and ends the heartbeat that register started for it.
     */
    public void unregister(String location, int port, String svcName) {
        distributedLock(LOCK_KEY + svcName);
        try {
            String providerName = location + ":" + port;
            String svcPath = ETCD_PATH_PREFIX + SLASH + svcName;
            // Dropping the token before the delete makes the heartbeat loop exit at its next
            // check.
            registeredProviderPaths.remove(svcPath + SLASH + providerName);
            try {
                new RetryableTask<Integer>(() -> {
                    client.delete(svcPath + SLASH + providerName);
                    return 0;})
                        .call();
            } catch (Exception e) {
                throw new ForeverException(e);
            }
        } finally {
            distributedUnlock(LOCK_KEY + svcName);
        }
    }

    public ServiceDescriptor find(String svcName) {

        // The lock object for a name is stored once, under the manager's monitor, so every thread
        // synchronizes on the same String instance.
        if (!serviceLockKeyMap.containsKey(svcName)) {
            synchronized (this) {
                if (!serviceLockKeyMap.containsKey(svcName)) {
                    // 这里放的key是svcName, 对应的是一个特定objectId, 只是用来区别锁的， 不是真正的key, 所以不用distributedLock
                    serviceLockKeyMap.put(svcName, svcName + "_lock");
                }
            }
        }

        // Loads under that per-service lock, so other services' lookups are not blocked; the inner
        // check stops a waiting thread from loading again.
        if (!serviceDescriptorMap.containsKey(svcName)) {
            // 同一时刻，同一svcName，只有一个线程loadServiceDescriptor
            synchronized (serviceLockKeyMap.get(svcName)) {
                if (!serviceDescriptorMap.containsKey(svcName)) {
                    ServiceDescriptor tempServiceDescriptor = loadServiceDescriptor(svcName);
                    // 打印log
                    log.info("New for " + svcName + " " + tempServiceDescriptor);
                    serviceDescriptorMap.put(svcName, tempServiceDescriptor);
                }
            }
        }
        else  {
            ServiceDescriptor serviceDescriptor = serviceDescriptorMap.get(svcName);
            // A caller that gets true reloads; others meanwhile keep receiving the old snapshot,
            // and the replacement starts a new ten-second age.
            if (serviceDescriptor.isNeedUpdate()) {
                ServiceDescriptor tempServiceDescriptor = loadServiceDescriptor(svcName);
                // 打印Log
                log.info("NeedUpdate for " + svcName + " " + serviceDescriptor + " " + tempServiceDescriptor);
                serviceDescriptorMap.put(svcName, tempServiceDescriptor);
            }
        }

        return serviceDescriptorMap.get(svcName);
    }

    /**
     * A null listing gives an empty descriptor, on which next throws PROVIDER_NOT_FOUND; etcd
     * failures become ForeverException.
     */
    private ServiceDescriptor loadServiceDescriptor(String svcName) {
        try{
            ServiceDescriptor serviceDescriptor = new ServiceDescriptor(svcName);
            List<EtcdNode> etcdNodes = client.listDir(ETCD_PATH_PREFIX + SLASH + svcName);
            if (etcdNodes != null) {
                List<String> serviceProviders = etcdNodes
                        .stream()
                        .map(node -> node.value)
                        .collect(Collectors.toList());
                serviceProviders.forEach(serviceDescriptor::addServiceProvider);
            }
            return serviceDescriptor;
        }
        catch (EtcdClientException e) {
            throw new ForeverException(e);
        }
    }

    public void subscribe(String svcName, RegistryChangeCallback callback) {
        String svcPath = ETCD_PATH_PREFIX + SLASH + svcName;
        // A new watcher starts just after the directory's modifiedIndex, e.g. 42 gives 43, so only
        // later changes reach callbacks; without a readable directory it starts at 1.
        if (!subscriberMap.containsKey(svcName)) {
            long nextVersion = 1;
            try {
                EtcdNode node = client.get(svcPath);
                if (node != null) {
                    nextVersion = node.modifiedIndex + 1;
                }
            } catch (EtcdClientException e) {
                // ignore
            }
            subscriberMap.put(svcName, new ForeverSubscriber(client, svcPath, nextVersion));
        }
        subscriberMap.get(svcName).subscribe(callback);
    }

    // 分布式互斥锁
    public void distributedLock(String lockKey) {
        // prevExist=false lets the compare-and-swap create the key only when no one holds it.
        Map<String, String> properties = new HashMap<>();
        properties.put("ttl", LOCK_TTL);
        properties.put("prevExist", "false");

        try {
            new RetryableTask<Integer>(() -> {
                        EtcdResult result = client.cas(lockKey, "me", properties);
                        if (result.errorCode != 0) { // 0 means success
                            // Throwing here makes RetryableTask wait a second and try again.
                            throw new RuntimeException("Unable to get lock.");
                        }
                        return 0;
                    }, LOCK_RETRY_TIMES, LOCK_RETRY_TIME_SPAN)
                    .call();
        }
        catch (Exception e) {
            throw new ForeverException(e);
        }
    }

    public void distributedUnlock(String lockKey) {
        try {
            // Deleting the key lets the next caller's prevExist=false create succeed.
            client.delete(lockKey); // 删除 lockKey
        }
        catch(EtcdClientException e) {
            throw new ForeverException(e);
        }
    }

}
