package wsfr.message.disruptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import wsfr.message.Poster;

/**
 * On a message provider: its messages are posted to this destination.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Poster
public @interface DisruptorPoster {
    /**
     * Names the ring in DisruptorQueueManager; posts to a name no listener registered are dropped.
     */
    String destination();
}
