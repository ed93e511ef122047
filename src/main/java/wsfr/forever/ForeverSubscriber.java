package wsfr.forever;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import wsfr.cache.etcd.EtcdClient;
import wsfr.cache.etcd.EtcdResult;

/**
 * 订阅者 .
 */
public class ForeverSubscriber {

    /**
     * Runs one background thread that long-polls an etcd watch and passes each change to every
     * callback.
     */
    private EtcdClient client;
    private String svcPath;
    private ReadWriteLock lock;
    private List<RegistryChangeCallback> subscribers;
    private ExecutorService executor;
    /**
     * A one-element array so the lambda can advance the version while the field stays final.
     */
    private final long[] nextVersion;

    public ForeverSubscriber(EtcdClient client, String svcPath, long nextVersion) {
        this.client = client;
        this.svcPath = svcPath;
        this.nextVersion = new long[1];
        this.nextVersion[0] = nextVersion;
        lock = new ReentrantReadWriteLock();
        subscribers = new ArrayList<>();
        executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            while (true) {
                // The watch loop holds the read lock, so subscribe waits for the current watch and
                // its callbacks to finish.
                lock.readLock().lock();
                try {
                    ListenableFuture watch = client.watch(svcPath, this.nextVersion[0], true);
                    EtcdResult result = (EtcdResult) watch.get();
                    // Resumes after the last seen index so no change is delivered twice.
                    this.nextVersion[0] = result.node.modifiedIndex + 1;
                    subscribers.forEach(subscriber -> subscriber.call(result));
                } catch (InterruptedException e) {
                    // Interruption ends the loop. shutdown() does not interrupt, so a running
                    // watch keeps the thread alive.
                    return;
                } catch (ExecutionException e) {
                    // ignore
                } finally {
                    lock.readLock().unlock();
                }
            }
        });
    }

    public void subscribe(RegistryChangeCallback callback) {
        lock.writeLock().lock();
        try {
            subscribers.add(callback);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
