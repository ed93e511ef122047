package wsfr.cache.etcd;

import java.util.List;

/**
 * A node as etcd's v2 keys API sends it; public fields are filled directly from the reply.
 */
public class EtcdNode {
    public String key;
    public String value;
    public boolean dir;
    /**
     * Null when the reply lists no children. listDir replaces it with an empty list.
     */
    public List<EtcdNode> nodes;
    public long createdIndex;
    public long modifiedIndex;
    public long ttl;
    public String expiration;
}
