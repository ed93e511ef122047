/*
 * Base class for Spring-managed application beans. Once the container has injected the context,
 * the registry manager and the RMI client socket factory, afterPropertiesSet signals application
 * start through LifeCycleUtil and then calls the initClients hook, and destroy signals stop.
 * Subclasses override initClients and call initClusterRmiProxyFactoryBean once for each remote
 * interface. That call adds a ClusterRmiProxyFactoryBean definition to the live bean factory,
 * named by the interface's fully qualified name and carrying the two injected collaborators.
 */
package wsfr.boot;

import java.rmi.server.RMIClientSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

import wsfr.boot.rmi.ClusterRmiProxyFactoryBean;
import wsfr.core.util.LifeCycleUtil;
import wsfr.forever.ForeverRegistryManager;

public abstract class BaseApplication implements InitializingBean, DisposableBean {
    protected Log log = LogFactory.getLog(this.getClass());

    @Autowired
    protected ConfigurableApplicationContext applicationContext;

    @Autowired
    protected ForeverRegistryManager foreverRegistryManager;

    @Autowired
    protected RMIClientSocketFactory rmiClientSocketFactory;

    public BaseApplication() {
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        LifeCycleUtil.applicationStart();
        // Empty by default. It runs after injection, so the three autowired fields are already set
        // when a subclass registers clients here.
        initClients();
    }

    protected void initClients() {

    }

    @Override
    public void destroy() throws Exception {
        LifeCycleUtil.applicationStop();
    }

    protected void initClusterRmiProxyFactoryBean(Class<?> serviceInterface) {
        // The cast requires the context's bean factory to be a DefaultListableBeanFactory. If it
        // is not, a ClassCastException is thrown.
        DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) applicationContext.getBeanFactory();
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(ClusterRmiProxyFactoryBean.class);
        beanDefinitionBuilder.addPropertyValue("foreverRegistryManager", foreverRegistryManager);
        beanDefinitionBuilder.addPropertyValue("rmiClientSocketFactory", rmiClientSocketFactory);
        beanDefinitionBuilder.addPropertyValue("serviceInterface", serviceInterface);
        // The bean name is the interface name. A second call for the same interface reuses it, and
        // the factory's override setting decides whether that replaces the first definition or
        // fails.
        beanFactory.registerBeanDefinition(serviceInterface.getName(), beanDefinitionBuilder.getBeanDefinition());
        log.info(serviceInterface.getName() + " client registered");
    }
}
