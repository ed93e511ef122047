/*
 * Builds an Aliyun ONS consumer for one listener and destination. The connection properties come
 * from loadProperties, the group id comes from the listener's real class, and the message model is
 * broadcasting or clustering by flag. Each message body is decoded as UTF-8 and handed to
 * onMessage, then committed.
 */
package wsfr.message.aliyun;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.PropertyValueConst;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.springframework.aop.support.AopUtils;

import wsfr.message.BaseMessageListener;

/**
 * Consumes a destination of Aliyun MQ for one listener, in a consumer group named from the
 * listener's class.
 */
public class AliMQListenerImpl {
    private String destination;
    private BaseMessageListener listener;
    private boolean isProduction;
    private boolean isBroadcasting;

    public AliMQListenerImpl(String destination, BaseMessageListener listener, boolean isProduction, boolean isBroadcasting) {
        this.destination = destination;
        this.listener = listener;
        this.isProduction = isProduction;
        this.isBroadcasting = isBroadcasting;
    }

    public void listen() {
        Properties properties = loadProperties(isProduction);
        // AopUtils unwraps Spring proxies so the group id follows the listener's own class; every
        // character other than letters, digits, _, -, % and | becomes _, e.g.
        // example.GreetingListener gives GID_example_GreetingListener.
        properties.put(PropertyKeyConst.GROUP_ID, "GID_" + AopUtils.getTargetClass(listener).getName().replaceAll("[^%|a-zA-Z0-9_-]", "_"));
        // Broadcasting delivers each message to every consumer instance, while clustering shares
        // the messages across the group.
        properties.put(PropertyKeyConst.MessageModel,
                isBroadcasting ? PropertyValueConst.BROADCASTING : PropertyValueConst.CLUSTERING);
        Consumer consumer = ONSFactory.createConsumer(properties);
        // The "*" subscription matches every tag; CommitMessage is returned only when onMessage
        // returns normally.
        consumer.subscribe(destination, "*", (message, context) -> {
            listener.onMessage(new String(message.getBody(), StandardCharsets.UTF_8));
            return Action.CommitMessage;
        });
        consumer.start();
    }

    /**
     * The connection properties from aliMQ.properties, or aliMQ-production.properties in
     * production, on the application's class path.
     */
    public static Properties loadProperties(boolean isProduction) {
        String name = isProduction ? "aliMQ-production.properties" : "aliMQ.properties";
        Properties properties = new Properties();
        // Looked up through the thread's context class loader, so the file must be visible to the
        // application's loader.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                // A missing file fails at once instead of yielding empty properties.
                throw new IllegalStateException(name + " not found on the class path");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
