/*
 * Sends each etcd call as one blocking HttpURLConnection request to the base URI plus "/v2/keys"
 * plus the key, posting form-encoded parameters for writes and parsing the JSON reply with Gson.
 * get and listDir turn a missing key into null, and cas returns refused conditions as results. The
 * other calls throw EtcdClientException on an error reply. Watches run the same request on daemon
 * threads and return a ListenableFuture, and close stops that pool.
 */
package wsfr.cache.etcd;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.springframework.util.StreamUtils;

import wsfr.core.util.GsonUtil;
import wsfr.core.util.StringPool;

/**
 * Client of etcd's v2 keys API over plain HTTP; replies are read into EtcdResult.
 */
public class EtcdClient {
    private static final int KEY_NOT_FOUND = 100;
    private static final int TIMEOUT = 5000;

    private final String keysUrl;
    /**
     * Daemon threads keep pending watches from holding the JVM open; the cached pool gives each
     * concurrent watch its own thread.
     */
    private final ListeningExecutorService watchExecutor = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "etcd-watch");
                thread.setDaemon(true);
                return thread;
            }));

    public EtcdClient(URI baseUri) {
        String uri = baseUri.toString();
        // Drops one trailing slash so a base with or without it gives the same ".../v2/keys"; keys
        // are appended verbatim, so each key needs its leading "/".
        this.keysUrl = (uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri) + "/v2/keys";
    }

    /**
     * The node at key, or null when the key does not exist.
     */
    public EtcdNode get(String key) throws EtcdClientException {
        EtcdResult result = request("GET", key, null, 0);
        // Tested before check so a missing key (etcd error code 100) returns null while every
        // other error still throws.
        if (result.errorCode == KEY_NOT_FOUND) {
            return null;
        }
        return check(result).node;
    }

    public EtcdResult set(String key, String value, int ttl) throws EtcdClientException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("value", value);
        params.put("ttl", Integer.toString(ttl));
        return check(request("PUT", key, params, TIMEOUT));
    }

    public EtcdResult createDir(String key) throws EtcdClientException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("dir", "true");
        return check(request("PUT", key, params, TIMEOUT));
    }

    /**
     * The child nodes of a directory (empty when it has none), or null when it does not exist.
     */
    public List<EtcdNode> listDir(String key) throws EtcdClientException {
        EtcdNode node = get(key);
        if (node == null) {
            return null;
        }
        // When the reply has no nodes list a fresh empty list is returned, so callers can tell an
        // empty directory (empty list) from a missing one (null).
        return node.nodes == null ? new ArrayList<>() : node.nodes;
    }

    public EtcdResult delete(String key) throws EtcdClientException {
        return check(request("DELETE", key, null, TIMEOUT));
    }

    /**
     * Sets value under the conditions in params (prevExist, prevValue, prevIndex, ttl). A refused
     * condition is not thrown: the result's errorCode tells it.
     */
    public EtcdResult cas(String key, String value, Map<String, String> params) throws EtcdClientException {
        // Copies params so the caller's map is left unchanged when value is added; a "value" entry
        // already in params is overwritten.
        Map<String, String> form = new LinkedHashMap<>(params);
        form.put("value", value);
        return request("PUT", key, form, TIMEOUT);
    }

    /**
     * Completes with the first change to key (or below it, when recursive) at or after index.
     */
    public ListenableFuture<EtcdResult> watch(String key, long index, boolean recursive) {
        // E.g. key "/svc", index 42, recursive gives "/svc?wait=true&waitIndex=42&recursive=true";
        // etcd holds the request open until a matching change.
        String query = "?wait=true&waitIndex=" + index + (recursive ? "&recursive=true" : "");
        // A read timeout of 0 lets the long poll wait as long as etcd holds it; an error reply
        // fails the future with EtcdClientException.
        return watchExecutor.submit(() -> check(request("GET", key + query, null, 0)));
    }

    public void close() {
        // Interrupts watch threads in flight; a watch submitted after this is rejected by the
        // executor.
        watchExecutor.shutdownNow();
    }

    private EtcdResult check(EtcdResult result) throws EtcdClientException {
        if (result.isError()) {
            throw new EtcdClientException(result);
        }
        return result;
    }

    private EtcdResult request(String method, String key, Map<String, String> form, int readTimeout)
            throws EtcdClientException {
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(keysUrl + key).toURL().openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(readTimeout);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(encode(form).getBytes(StringPool.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // getInputStream throws on 4xx and 5xx statuses, so error replies are read from the
            // error stream and parsed the same way.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = read(in);
            EtcdResult result = GsonUtil.getGson().fromJson(body, EtcdResult.class);
            // Gson yields null for an empty body, such as when there is no stream, and that case
            // is reported with the HTTP status.
            if (result == null) {
                throw new EtcdClientException("HTTP " + status + " from etcd for " + key);
            }
            return result;
        } catch (IOException | RuntimeException e) {
            throw new EtcdClientException("etcd " + method + " " + key + " failed", e);
        }
    }

    private static String encode(Map<String, String> form) {
        return form.entrySet().stream().map(entry -> {
            try {
                return entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), StringPool.UTF_8);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }).collect(Collectors.joining("&"));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream can return null, for example when the reply has no body; an empty
            // string then reaches Gson.
            return "";
        }
        try (InputStream input = in) {
            return StreamUtils.copyToString(input, StandardCharsets.UTF_8);
        }
    }
}
