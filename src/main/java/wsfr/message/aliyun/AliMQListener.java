package wsfr.message.aliyun;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a listener's onMessage: receives the messages of this destination.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AliMQListener {
    /**
     * An Aliyun MQ topic. AliMQListenerImpl subscribes with tag filter "*", so every tag is
     * received.
     */
    String destination();
}
