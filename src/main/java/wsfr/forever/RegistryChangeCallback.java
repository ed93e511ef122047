/*
 * Receives each etcd change a ForeverSubscriber sees on its watched path.
 */
package wsfr.forever;

import wsfr.cache.etcd.EtcdResult;

/**
 * 注册中心改变callback接口 .
 */
public interface RegistryChangeCallback {
    void call(EtcdResult etcdResult);
}
