package wsfr.cache.etcd;

/**
 * etcd 调用失败: the request could not be made, or etcd refused it.
 */
public class EtcdClientException extends Exception {
    public EtcdClientException(String message) {
        super(message);
    }

    public EtcdClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
