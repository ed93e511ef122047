/*
 * Registers one JMS listener endpoint per annotated onMessage method in this bean's own endpoint
 * registry, using the "topicContainerFactory" container factory. Each incoming message is cast to
 * TextMessage and its text is passed to the method by reflection. destroy shuts those containers
 * down with the bean.
 */
package wsfr.message.activemq;

import java.lang.reflect.Method;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jms.config.DefaultJmsListenerContainerFactory;
import org.springframework.jms.config.JmsListenerEndpointRegistry;
import org.springframework.jms.config.SimpleJmsListenerEndpoint;
import org.springframework.util.ReflectionUtils;

/**
 * Starts a topic listener container for each ActiveMQ listener; it calls onMessage with the text
 * of every message.
 */
public class ActiveMQListenerRegister implements DisposableBean {

    @Autowired
    @Qualifier("topicContainerFactory")
    private DefaultJmsListenerContainerFactory topicContainerFactory;

    private final JmsListenerEndpointRegistry registry = new JmsListenerEndpointRegistry();

    public void processJmsListener(ActiveMQListener annotation, Method onMessageMethod, Object bean) {
        SimpleJmsListenerEndpoint endpoint = new SimpleJmsListenerEndpoint();
        // The id is the class name plus "#" plus the destination, so one bean may listen on
        // several destinations; registering the same pair twice is refused by the registry.
        endpoint.setId(bean.getClass().getName() + "#" + annotation.destination());
        endpoint.setDestination(annotation.destination());
        ReflectionUtils.makeAccessible(onMessageMethod);
        endpoint.setMessageListener(message -> {
            try {
                // A message that is not a TextMessage fails the cast, and a JMSException from
                // getText is rethrown unchecked.
                ReflectionUtils.invokeMethod(onMessageMethod, bean, ((TextMessage) message).getText());
            } catch (JMSException e) {
                throw new IllegalStateException(e);
            }
        });
        // true starts the container now rather than waiting for the registry to be started.
        registry.registerListenerContainer(endpoint, topicContainerFactory, true);
    }

    @Override
    public void destroy() throws Exception {
        registry.destroy();
    }
}
