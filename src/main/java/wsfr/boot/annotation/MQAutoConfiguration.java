/*
 * Registers the messaging infrastructure that EnableMQ imports. It defines the annotation
 * post-processor, the ActiveMQListenerRegister that the post-processor autowires, and a JMS
 * listener container factory named topicContainerFactory built on the injected
 * ActiveMQConnectionFactory.
 */
package wsfr.boot.annotation;

import static org.springframework.beans.factory.config.BeanDefinition.ROLE_INFRASTRUCTURE;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Role;
import org.springframework.jms.config.DefaultJmsListenerContainerFactory;

import wsfr.message.activemq.ActiveMQListenerRegister;

/**
 *
 * @fileName : MQAutoConfiguration.java
 */
@Configuration
@Role(ROLE_INFRASTRUCTURE)
public class MQAutoConfiguration {


    @Autowired
    ActiveMQConnectionFactory activeMQConnectionFactory;

    @Bean
    @Role(ROLE_INFRASTRUCTURE)
    public MQAnnotationBeanPostProcessor mqAnnotationBeanPostProcessor(){
        // Marked as infrastructure, like the register below, so these beans act as framework
        // support rather than application beans.
        return new MQAnnotationBeanPostProcessor();
    }

    @Bean(name = "topicContainerFactory")
    public DefaultJmsListenerContainerFactory jmsListenerContainerFactory4Topic() {
        DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
        factory.setConnectionFactory(activeMQConnectionFactory);
        // Pub/sub mode makes containers from this factory consume topics rather than queues.
        factory.setPubSubDomain(true);
        return factory;
    }

    @Bean
    @Role(ROLE_INFRASTRUCTURE)
    public ActiveMQListenerRegister activeMQListenerRegister(){
        return new ActiveMQListenerRegister();
    }
}
