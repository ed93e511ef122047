package wsfr.cache.etcd;

/**
 * etcd 调用失败: the request could not be made, or etcd refused it (then result holds its reply).
 */
public class EtcdClientException extends Exception {
    /**
     * Set only when etcd answered with an error. It is null when the request itself failed.
     */
    public EtcdResult result;

    public EtcdClientException(EtcdResult result) {
        super(result.errorCode + " " + result.message + " " + result.cause);
        this.result = result;
    }

    public EtcdClientException(String message) {
        super(message);
    }

    public EtcdClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
