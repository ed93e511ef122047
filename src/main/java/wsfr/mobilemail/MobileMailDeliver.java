package wsfr.mobilemail;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * One SMS gateway with its weight, and the counts of its sends and failures that the select
 * strategies read.
 */
public abstract class MobileMailDeliver {
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Each deliver has its own client for its own gateway.
     */
    protected RestTemplate restTemplate = new RestTemplate();

    private int weight;
    /**
     * The counts are atomic because concurrent sends update them while the strategies read them.
     */
    private AtomicInteger totalCount = new AtomicInteger();
    private AtomicInteger failureCount = new AtomicInteger();

    /**
     * Host and optional port of the gateway's HTTP API, with no scheme.
     */
    protected String serverLocation;
    protected String account;
    protected String password;

    protected MobileMailDeliver(int weight, String serverLocation, String account, String password) {
        this.weight = weight;
        this.serverLocation = serverLocation;
        this.account = account;
        this.password = password;
    }

    /**
     * Sends the text through the gateway; every send counts, and a refused or failed one counts as
     * a failure.
     */
    public boolean send(String mobile, String content) {
        // Counted before the call, so a send that throws still adds to the total.
        totalCount.incrementAndGet();
        try {
            if (doSend(mobile, content)) {
                return true;
            }
            log.warn(getClass().getSimpleName() + " refused the message to " + mobile);
        } catch (Exception e) {
            log.warn(getClass().getSimpleName() + " failed to send to " + mobile, e);
        }
        // Reached on a refusal or an exception; an accepted send has already returned.
        failureCount.incrementAndGet();
        return false;
    }

    /**
     * Calls the gateway; true when it accepted the message.
     */
    protected abstract boolean doSend(String mobile, String content) throws Exception;

    /**
     * The fields of the gateways that take a form post.
     */
    protected MultiValueMap<String, String> form(String mobile, String content) {
        // Insertion order is kept, and RestTemplate posts a MultiValueMap as a URL-encoded form.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("account", account);
        form.add("password", password);
        form.add("mobile", mobile);
        form.add("content", content);
        return form;
    }

    protected String url(String path) {
        return "http://" + serverLocation + path;
    }

    public int getWeight() {
        return weight;
    }

    public int getTotalCount() {
        return totalCount.get();
    }

    public int getFailureCount() {
        return failureCount.get();
    }
}
