package wsfr.cache.redis.region;

/**
 * Region type named by RedisAccessStrategyFactory.
 */
public class RedisCollectionRegion {
}
