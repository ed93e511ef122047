/*
 * Public fields of a parsed etcd reply; isError reports failure for any nonzero errorCode, so zero
 * means success.
 */
package wsfr.cache.etcd;

public class EtcdResult {
    public String action;
    public EtcdNode node;
    public EtcdNode prevNode;
    public int errorCode;
    public String message;
    public String cause;
    public int index;


    public boolean isError() {
        return errorCode != 0;
    }

}
