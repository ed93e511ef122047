/*
 * Watches one service path in etcd on a single background thread started by the constructor, and
 * passes each change to every registered callback. The loop long-polls from nextVersion, moves
 * nextVersion past the change it receives, and dispatches under the read lock, while subscribe
 * adds callbacks under the write lock, so a callback is never added during a round. Failed watches
 * are retried until shutdown interrupts the thread.
 */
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
import wsfr.cache.etcd.EtcdClientException;
import wsfr.cache.etcd.EtcdResult;
import wsfr.core.util.LogUtil;
import wsfr.core.util.ThreadUtil;

/**
 * 订阅者 .
 */
public class ForeverSubscriber {
    // etcd's reply when the requested index is older than the history it keeps
    private static final int EVENT_INDEX_CLEARED = 401;
    private static final int WATCH_RETRY_TIME_SPAN = 1000;

    private EtcdClient client;
    private String svcPath;
    private ReadWriteLock lock;
    private List<RegistryChangeCallback> subscribers;
    private ExecutorService executor;
    /**
     * Next etcd index to watch from; only the watch thread updates it.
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

        // Watching begins at once, so changes that arrive before the first subscribe are consumed
        // with no callback to receive them.
        executor.execute(() -> {
            while (true) {
                lock.readLock().lock();
                try {
                    ListenableFuture<EtcdResult> watch = client.watch(svcPath, this.nextVersion[0], true);
                    EtcdResult result = watch.get();
                    // A change at modifiedIndex 57 moves the next watch to 58, so each change is
                    // delivered once.
                    this.nextVersion[0] = result.node.modifiedIndex + 1;
                    subscribers.forEach(subscriber -> {
                        try {
                            subscriber.call(result);
                        } catch (RuntimeException e) {
                            // a failing callback neither ends the watch nor keeps the change from
                            // the others
                            LogUtil.error(e);
                        }
                    });
                } catch (InterruptedException e) {
                    // Interruption ends the loop; shutdown() interrupts a running watch.
                    return;
                } catch (ExecutionException e) {
                    // A failed watch is logged and tried again after a pause; when etcd has cleared
                    // the requested index, the watch resumes after etcd's current index.
                    LogUtil.error(e);
                    EtcdResult reply = e.getCause() instanceof EtcdClientException
                            ? ((EtcdClientException) e.getCause()).result : null;
                    if (reply != null && reply.errorCode == EVENT_INDEX_CLEARED) {
                        // If etcd's current index is 1200, watching resumes at 1201, skipping the
                        // cleared history, with no pause.
                        this.nextVersion[0] = reply.index + 1;
                    } else {
                        ThreadUtil.sleep(WATCH_RETRY_TIME_SPAN);
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        });
    }

    /**
     * Blocks while a watch round holds the read lock, which can last until the next change
     * arrives.
     */
    public void subscribe(RegistryChangeCallback callback) {
        lock.writeLock().lock();
        try {
            subscribers.add(callback);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Interrupts the watch thread and refuses new tasks; the subscriber cannot be restarted.
     */
    public void shutdown() {
        executor.shutdownNow();
    }
}
