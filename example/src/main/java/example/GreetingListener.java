/*
 * Logs every message received on the "greetings" Disruptor destination, where GreetingProvider
 * posts.
 */
package example;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

import wsfr.message.BaseMessageListener;
import wsfr.message.disruptor.DisruptorListener;

@Component
public class GreetingListener extends BaseMessageListener {
    private Log log = LogFactory.getLog(getClass());

    /**
     * This destination must match the one on GreetingProvider to receive its posts.
     */
    @Override
    @DisruptorListener(destination = "greetings")
    public void onMessage(String message) {
        log.info("Received: " + message);
    }
}
