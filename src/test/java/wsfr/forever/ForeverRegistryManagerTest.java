/*
 * Exercises the etcd-backed registry. A registered provider is found by other manager instances
 * and disappears after unregister. Subscribers see changes under a service even when another
 * callback throws or the event index has fallen out of etcd's history. A distributed lock held
 * elsewhere cannot be taken.
 */
package wsfr.forever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import wsfr.cache.etcd.EtcdClient;
import wsfr.cache.etcd.EtcdResult;
import wsfr.core.util.LifeCycleUtil;

/**
 * Runs against the local etcd that scripts/test.sh starts.
 */
public class ForeverRegistryManagerTest {
    /**
     * A random suffix keeps each test's service free of keys left by earlier runs.
     */
    private final String svcName = "test.Service" + UUID.randomUUID();

    @BeforeClass
    public static void applicationRuns() {
        LifeCycleUtil.applicationStart();
    }

    /**
     * Each call builds and initializes a separate manager, so lookups share no state with the one
     * that registered.
     */
    private static ForeverRegistryManager manager() throws Exception {
        ForeverRegistryManager manager = new ForeverRegistryManager();
        manager.setEtcdLocation("http://127.0.0.1:2379");
        manager.afterPropertiesSet();
        return manager;
    }

    @Test
    public void registeredProviderIsFoundWhileTheHeartbeatRunsAndGoneAfterUnregister() throws Exception {
        ForeverRegistryManager manager = manager();
        manager.register("127.0.0.1", 7001, svcName);
        ServiceProvider provider = manager().find(svcName).next();
        assertEquals("127.0.0.1", provider.getLocation());
        assertEquals(7001, provider.getPort());
        // Five seconds later the provider must still be listed, kept alive by the registering
        // manager's heartbeat.
        Thread.sleep(5000);
        // A provider's name is its location and port joined by a colon.
        assertEquals("127.0.0.1:7001", manager().find(svcName).next().getName());
        manager.unregister("127.0.0.1", 7001, svcName);
        // Gives the removal time to take effect before find must throw ForeverException.
        Thread.sleep(3000);
        try {
            manager().find(svcName).next();
            fail();
        } catch (ForeverException expected) {
        }
    }

    @Test
    public void subscriberIsCalledWithChangesUnderTheService() throws Exception {
        ForeverRegistryManager manager = manager();
        manager.register("127.0.0.1", 7001, svcName);
        BlockingQueue<EtcdResult> changes = new LinkedBlockingQueue<>();
        manager().subscribe(svcName, changes::add);
        manager.register("127.0.0.1", 7002, svcName);
        // Other changes under the service are skipped until the 7002 key appears. If ten seconds
        // pass with none, poll returns null and the test fails on it.
        for (EtcdResult change = changes.poll(10, TimeUnit.SECONDS); ; change = changes.poll(10, TimeUnit.SECONDS)) {
            if (change.node.key.endsWith("7002")) {
                assertEquals("127.0.0.1:7002", change.node.value);
                return;
            }
        }
    }

    @Test
    public void subscriberOutlivesAFailingCallbackAndAClearedIndexUntilDestroyed() throws Exception {
        manager().register("127.0.0.1", 7001, svcName);
        // etcd keeps the last 1000 events, so the index after the new service directory is cleared
        EtcdClient client = new EtcdClient(URI.create("http://127.0.0.1:2379"));
        // i runs from 0 to 1000, so there are 1001 writes, more events than the history holds.
        for (int i = 0; i <= 1000; i++) {
            // Each write expires after 60 seconds.
            client.set("/test_history", Integer.toString(i), 60);
        }
        ForeverRegistryManager manager = manager();
        BlockingQueue<EtcdResult> changes = new LinkedBlockingQueue<>();
        // This callback always throws, yet the second subscriber must still receive changes.
        manager.subscribe(svcName, change -> {
            throw new IllegalStateException("callback failed");
        });
        manager.subscribe(svcName, changes::add);
        assertNotNull(changes.poll(10, TimeUnit.SECONDS));
        // After destroy, no further change may reach the queue within three seconds.
        manager.destroy();
        changes.clear();
        assertNull(changes.poll(3, TimeUnit.SECONDS));
    }

    @Test(expected = ForeverException.class)
    public void lockHeldByAnotherFailsOnceTheRetriesRunOut() throws Exception {
        // Two separate managers take the same lock; the second waits through its retries and then
        // throws.
        manager().distributedLock("/test_lock_" + svcName);
        manager().distributedLock("/test_lock_" + svcName);
    }
}
