/*
 * The setters store the registry manager, socket factory and interface, and the first getObject
 * passes all three to a new interceptor and caches the resulting proxy. The setters must run
 * before that first call, because values set later never reach the cached proxy.
 */
package wsfr.boot.rmi;

import java.rmi.server.RMIClientSocketFactory;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.FactoryBean;

import wsfr.forever.ForeverRegistryManager;

/**
 * Makes a proxy of the service interface whose calls go through ClusterRmiClientInterceptor to a
 * provider found in the registry.
 */
public class ClusterRmiProxyFactoryBean implements FactoryBean<Object> {
    private ForeverRegistryManager foreverRegistryManager;
    private RMIClientSocketFactory rmiClientSocketFactory;
    private Class<?> serviceInterface;
    private Object proxy;

    public void setForeverRegistryManager(ForeverRegistryManager foreverRegistryManager) {
        this.foreverRegistryManager = foreverRegistryManager;
    }

    public void setRmiClientSocketFactory(RMIClientSocketFactory rmiClientSocketFactory) {
        this.rmiClientSocketFactory = rmiClientSocketFactory;
    }

    public void setServiceInterface(Class<?> serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    /**
     * Synchronized so threads asking at the same moment share one proxy; the first call fixes it
     * for the bean's life.
     */
    @Override
    public synchronized Object getObject() {
        if (proxy == null) {
            proxy = ProxyFactory.getProxy(serviceInterface,
                    new ClusterRmiClientInterceptor(serviceInterface, foreverRegistryManager, rmiClientSocketFactory));
        }
        return proxy;
    }

    /**
     * Reports the interface before the proxy exists, so Spring can match the bean by type.
     */
    @Override
    public Class<?> getObjectType() {
        return serviceInterface;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
