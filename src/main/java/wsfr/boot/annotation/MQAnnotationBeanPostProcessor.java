/*
 * Wires message providers and listeners as beans finish initialising. For a bean whose direct
 * superclass is BaseMessageProvider, it finds a class annotation that is itself marked with Poster
 * and installs a poster made by PosterFactory. For a bean whose direct superclass is
 * BaseMessageListener, it inspects the annotations on its public onMessage(String) method. Ali MQ
 * listeners start at once, and ActiveMQ listeners go to ActiveMQListenerRegister. Disruptor
 * listeners are collected in the listeners map and only attached to DisruptorQueueManager, which
 * then starts all queues, after every singleton exists.
 */
package wsfr.boot.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.Ordered;

import wsfr.core.util.ProfileUtil;
import wsfr.message.BaseMessageListener;
import wsfr.message.BaseMessageProvider;
import wsfr.message.Poster;
import wsfr.message.PosterFactory;
import wsfr.message.activemq.ActiveMQListener;
import wsfr.message.activemq.ActiveMQListenerRegister;
import wsfr.message.aliyun.AliMQListener;
import wsfr.message.aliyun.AliMQListenerImpl;
import wsfr.message.disruptor.DisruptorListener;
import wsfr.message.disruptor.DisruptorQueueManager;

public class MQAnnotationBeanPostProcessor implements BeanPostProcessor, Ordered, ApplicationContextAware, SmartInitializingSingleton {

    protected final Log log = LogFactory.getLog(this.getClass());
    private ApplicationContext applicationContext;
    /**
     * Disruptor listeners mapped to their destinations. The map is filled during post-processing
     * and read in afterSingletonsInstantiated. It is a HashMap keyed by bean, so iteration order
     * need not match registration order.
     */
    private Map<BaseMessageListener,String> listeners = new HashMap<>();

    @Autowired
    ActiveMQListenerRegister activeMQListenerRegister;

    @Override
    public int getOrder() {
        // Lowest precedence places this after other ordered post-processors, so beans may already
        // be proxied when they arrive. AopUtils.getTargetClass looks past such proxies to the real
        // class.
        return Ordered.LOWEST_PRECEDENCE;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        Class<?> targetClass = AopUtils.getTargetClass(bean);

        // Only the direct superclass is compared, so a class two levels below BaseMessageProvider
        // or BaseMessageListener is left untouched.
        if(targetClass.getSuperclass().equals(BaseMessageProvider.class)){
            registerMQProvider(targetClass, bean);
        }else if(targetClass.getSuperclass().equals(BaseMessageListener.class)){
            registerMQListener(targetClass, bean);
        }
        return bean;
    }

    private void registerMQProvider(Class<?> targetClass, Object bean){
        Annotation poster = null;
        // The first class annotation whose own type carries Poster wins. With none, no poster is
        // set here and nothing is logged.
        for(Annotation annotation : targetClass.getAnnotations()){
            if(annotation.annotationType().getAnnotation(Poster.class)!=null){
                poster = annotation;
                break;
            }
        }
        if(poster != null){
            // A new PosterFactory is made for each provider and is told whether the context runs
            // the production profile.
            PosterFactory posterFactory = new PosterFactory(applicationContext,
                    ProfileUtil.isProduction(applicationContext));
            ((BaseMessageProvider) bean).setPoster(posterFactory.getPoster(poster));
            log.info(String.format("Message provider '%s' registered with poster '%s'",
                                   bean.getClass().getName(), poster.annotationType().getName()));
        }
    }
    private void registerMQListener(Class<?> targetClass, Object bean){
        Annotation listenerAnnotation = null;
        Method onMessageMethod = null;
        try {
            // Finds a public onMessage(String) method, inherited ones included. If there is none,
            // NoSuchMethodException leaves listenerAnnotation null and the bean is skipped.
            onMessageMethod = targetClass.getMethod("onMessage", String.class);
            // The first of the three supported annotations found on onMessage is used, and any
            // later one on the same method is ignored.
            for (Annotation annotation : onMessageMethod.getAnnotations()) {

                if (annotation.annotationType().equals(DisruptorListener.class)) {
                    listenerAnnotation = annotation;
                    break;
                }
                if(annotation.annotationType().equals(AliMQListener.class)){
                    listenerAnnotation = annotation;
                    break;
                }
                if (annotation.annotationType().equals(ActiveMQListener.class)) {
                    listenerAnnotation = annotation;
                    break;
                }
            }
        } catch (NoSuchMethodException e) {

        }
        if(listenerAnnotation != null){
             if(listenerAnnotation instanceof DisruptorListener){
                 String destination = ((DisruptorListener)listenerAnnotation).destination();
                 // Disruptor listeners are only recorded here. They are attached once all
                 // singletons exist.
                 listeners.put((BaseMessageListener) bean, destination);
                 log.info(String.format("Message listener '%s' registered", targetClass.getName()));
             }
             if(listenerAnnotation instanceof  AliMQListener){
                 String destination = ((AliMQListener)listenerAnnotation).destination();
                 // Started immediately, during post-processing, with the production flag taken
                 // from the active profile. The last constructor argument is passed as false.
                 AliMQListenerImpl aliMQListener = new AliMQListenerImpl(destination, (BaseMessageListener) bean,
                                       ProfileUtil.isProduction(applicationContext), false);
                 aliMQListener.listen();
             }
             if(listenerAnnotation instanceof ActiveMQListener){
                    // The annotation, the onMessage method and the bean itself are handed to the
                    // injected ActiveMQListenerRegister.
                    activeMQListenerRegister.processJmsListener(
                            (ActiveMQListener)listenerAnnotation, onMessageMethod, bean);
             }
        }
    }
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        // Runs once every singleton has been created. Each recorded listener is added to
        // DisruptorQueueManager under its destination, and only then are all queues started in one
        // call.
        listeners.keySet().forEach((BaseMessageListener listener)->{
            DisruptorQueueManager.addListener(listener, listeners.get(listener));
            Class<?> targetClass = AopUtils.getTargetClass(listener);
            log.info(String.format("Message listener '%s' started", targetClass.getName()));
        });
        DisruptorQueueManager.runAllQueue();
        log.info("All disruptor queue running");
     }
}
