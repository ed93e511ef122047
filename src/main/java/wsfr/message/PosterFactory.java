/*
 * Turns a poster annotation into a MessagePoster lambda for its transport. Disruptor posts go
 * in-process, ActiveMQ posts go to a topic, and Aliyun MQ posts go through a started producer. Any
 * other annotation type is rejected with IllegalArgumentException.
 */
package wsfr.message;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.Producer;

import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.jms.core.JmsTemplate;

import wsfr.message.activemq.ActiveMQPoster;
import wsfr.message.aliyun.AliMQListenerImpl;
import wsfr.message.aliyun.AliMQPoster;
import wsfr.message.disruptor.DisruptorPoster;
import wsfr.message.disruptor.DisruptorQueueManager;

/**
 * Makes the poster for a poster annotation's transport and destination.
 */
public class PosterFactory {
    private ApplicationContext applicationContext;
    private boolean isProduction;

    public PosterFactory(ApplicationContext applicationContext, boolean isProduction) {
        this.applicationContext = applicationContext;
        this.isProduction = isProduction;
    }

    public MessagePoster getPoster(Annotation annotation) {
        if (annotation instanceof DisruptorPoster) {
            String destination = ((DisruptorPoster) annotation).destination();
            // The destination is read once and captured, so posting never consults the annotation
            // again.
            return message -> DisruptorQueueManager.publish(destination, message);
        }
        if (annotation instanceof ActiveMQPoster) {
            JmsTemplate jmsTemplate = new JmsTemplate(applicationContext.getBean(ActiveMQConnectionFactory.class));
            // Pub-sub makes the destination name resolve to a topic, so every subscriber gets each
            // message.
            jmsTemplate.setPubSubDomain(true);
            String destination = ((ActiveMQPoster) annotation).destination();
            return message -> jmsTemplate.convertAndSend(destination, message);
        }
        if (annotation instanceof AliMQPoster) {
            Producer producer = ONSFactory.createProducer(AliMQListenerImpl.loadProperties(isProduction));
            // Each call builds and starts its own producer, which the returned poster keeps using;
            // isProduction picks the properties file.
            producer.start();
            String destination = ((AliMQPoster) annotation).destination();
            // The tag is empty, and the body is the message's UTF-8 bytes, which AliMQListenerImpl
            // decodes the same way.
            return message -> producer.send(new Message(destination, "", message.getBytes(StandardCharsets.UTF_8)));
        }
        throw new IllegalArgumentException("No poster for " + annotation.annotationType().getName());
    }
}
