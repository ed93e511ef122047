/*
 * Contract for a named cache region offering lookup, store, removal, teardown and per-key locking;
 * lock takes a timeout and can be interrupted while waiting.
 */
package wsfr.cache.redis;

import org.hibernate.cache.CacheException;

public interface RedisCache {
    String getRegionName();

    boolean exists(String key);

    Object get(Object key) throws CacheException;

    void put(Object key, Object value) throws CacheException;

    void remove(Object key) throws CacheException;

    void destroy();

    boolean lock(Object key, Integer timeout) throws InterruptedException;

    void unlock(Object key);

}
