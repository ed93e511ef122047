package wsfr.cache.redis.strategy;

import org.hibernate.cache.spi.access.AccessType;
import org.hibernate.cache.spi.access.CollectionRegionAccessStrategy;
import org.hibernate.cache.spi.access.EntityRegionAccessStrategy;

import wsfr.cache.redis.region.RedisCollectionRegion;
import wsfr.cache.redis.region.RedisEntityRegion;

/**
 * redis访问策略接口类
 */
public interface RedisAccessStrategyFactory {

    /**
     * 创建entity访问策略
     * @param redisEntityRegion redisEntityRegion
     * @param accessType accessType
     * @return EntityRegionAccessStrategy
     */
    EntityRegionAccessStrategy createEntityRegionAccessStrategy(RedisEntityRegion redisEntityRegion, AccessType accessType);

    /**
     * 创建集合访问策略
     * @param redisCollectionRegion redisCollectionRegion
     * @param accessType accessType
     * @return CollectionRegionAccessStrategy
     */
    CollectionRegionAccessStrategy createCollectionRegionAccessStrategy(RedisCollectionRegion redisCollectionRegion, AccessType accessType);
}
