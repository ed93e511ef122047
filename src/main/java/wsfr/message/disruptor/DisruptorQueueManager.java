/*
 * Keeps one in-process Disruptor ring per destination in a static map and fans each published
 * message out to every listener registered there. Listeners are attached with addListener,
 * runAllQueue starts all rings, and publish writes into a destination's ring. Every listener has
 * to be added before runAllQueue, because a started Disruptor takes no new handlers.
 */
package wsfr.message.disruptor;

import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.util.DaemonThreadFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import wsfr.message.BaseMessageListener;

/**
 * One disruptor ring per destination; every listener of a destination gets each message.
 */
public class DisruptorQueueManager {
    private static final Log log = LogFactory.getLog(DisruptorQueueManager.class);
    /**
     * Slots per ring; the Disruptor requires a power of two.
     */
    private static final int RING_SIZE = 1024;
    private static final Map<String, Disruptor<MessageEvent>> queues = new ConcurrentHashMap<>();

    private static class MessageEvent {
        private String message;
    }

    public static void addListener(BaseMessageListener listener, String destination) {
        // computeIfAbsent creates each destination's ring only once, even under concurrent calls.
        // Each handleEventsWith call adds its own handler, so each listener consumes every event
        // independently.
        queues.computeIfAbsent(destination, key -> {
            // Slots are preallocated MessageEvent objects that are reused for every message. The
            // handler threads are daemons, so they never keep the JVM alive.
            Disruptor<MessageEvent> disruptor = new Disruptor<>(MessageEvent::new, RING_SIZE, DaemonThreadFactory.INSTANCE);
            // When a listener throws, its thread skips that event and goes on with the next
            // instead of halting.
            disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
            return disruptor;
        }).handleEventsWith((event, sequence, endOfBatch) -> listener.onMessage(event.message));
    }

    public static void runAllQueue() {
        queues.values().forEach(Disruptor::start);
    }

    /**
     * Publishes the message to the destination's ring; a destination no listener has is dropped.
     */
    public static void publish(String destination, String message) {
        Disruptor<MessageEvent> disruptor = queues.get(destination);
        if (disruptor == null) {
            log.warn("No disruptor listener for " + destination + ", message dropped");
            return;
        }
        // publishEvent waits for a free slot when the ring is full, then overwrites the reused
        // slot's text.
        disruptor.getRingBuffer().publishEvent((event, sequence, text) -> event.message = text, message);
    }
}
