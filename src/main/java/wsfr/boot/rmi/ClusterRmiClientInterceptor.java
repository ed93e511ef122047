/*
 * Sends each call on a service interface to a provider chosen from the registry, reusing one
 * Spring RMI proxy per descriptor-provider pair. invoke finds the descriptor registered under the
 * interface's name, takes its next provider, looks up or builds that provider's proxy under a
 * read-write lock, then calls the same method with the same arguments on the proxy. Built proxies
 * stay in the map for the life of the interceptor.
 */
package wsfr.boot.rmi;

import java.lang.reflect.InvocationTargetException;
import java.rmi.server.RMIClientSocketFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

import wsfr.forever.ForeverRegistryManager;
import wsfr.forever.ServiceDescriptor;
import wsfr.forever.ServiceProvider;

public class ClusterRmiClientInterceptor implements MethodInterceptor {
    private Class<?> serviceInterface;
    private ForeverRegistryManager foreverRegistryManager;
    private RMIClientSocketFactory rmiClientSocketFactory;
    /**
     * Keyed "descriptorName-providerName"; reads and writes happen only while holding lock.
     */
    private Map<String, RmiProxyFactoryBean> rmiProxyFactoryBeanMap = new HashMap<String, RmiProxyFactoryBean>();
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    public ClusterRmiClientInterceptor(Class<?> serviceInterface,
                                       ForeverRegistryManager foreverRegistryManager,
                                       RMIClientSocketFactory rmiClientSocketFactory) {
        this.serviceInterface = serviceInterface;
        this.foreverRegistryManager = foreverRegistryManager;
        this.rmiClientSocketFactory = rmiClientSocketFactory;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        ServiceDescriptor serviceDescriptor = getServiceDescriptor();
        // The descriptor decides which provider is used for this call.
        ServiceProvider serviceProvider = serviceDescriptor.next();
        String key = serviceDescriptor.getName() + "-" + serviceProvider.getName();
        RmiProxyFactoryBean rmiProxyFactoryBean = null;

        lock.readLock().lock();
        if (!rmiProxyFactoryBeanMap.containsKey(key)) {
            // A read lock cannot be upgraded in place, so it is released before the write lock is
            // taken; another thread may insert the key in that gap, hence the second check.
            lock.readLock().unlock();
            lock.writeLock().lock();
            try {
                if (!rmiProxyFactoryBeanMap.containsKey(key)) {
                    rmiProxyFactoryBean = buildProxyFactoryBean(serviceProvider.getLocation(), serviceProvider.getPort());
                    rmiProxyFactoryBeanMap.put(key, rmiProxyFactoryBean);
                } else {
                    // another thread built it while the lock was being upgraded
                    rmiProxyFactoryBean = rmiProxyFactoryBeanMap.get(key);
                }
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            // Read while still holding the read lock so no writer can change the map mid-lookup.
            rmiProxyFactoryBean = rmiProxyFactoryBeanMap.get(key);
            lock.readLock().unlock();
        }

        if (rmiProxyFactoryBean == null) {
            throw new RuntimeException("No service provider for " + serviceDescriptor.getName());
        }

        Object proxy = rmiProxyFactoryBean.getObject();

        // Reflection wraps a remote exception in InvocationTargetException; the caller gets the
        // original exception.
        try {
            return invocation.getMethod().invoke(proxy, invocation.getArguments());
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    private RmiProxyFactoryBean buildProxyFactoryBean(String location, int port) {
        RmiProxyFactoryBean rmiProxyFactoryBean = new RmiProxyFactoryBean();
        rmiProxyFactoryBean.setServiceUrl("rmi://" + location + ":" + port + "/" + serviceInterface.getName());
        rmiProxyFactoryBean.setServiceInterface(serviceInterface);
        // The stub is looked up on first use rather than at build time and fetched again after a
        // connect failure, so a provider that is down when the proxy is built does not fail
        // construction.
        rmiProxyFactoryBean.setRefreshStubOnConnectFailure(true);
        rmiProxyFactoryBean.setLookupStubOnStartup(false);
        rmiProxyFactoryBean.setRegistryClientSocketFactory(rmiClientSocketFactory);
        // The bean is built by hand rather than by the container, so this call is needed to create
        // its proxy from the properties set above.
        rmiProxyFactoryBean.afterPropertiesSet();
        return rmiProxyFactoryBean;
    }

    private ServiceDescriptor getServiceDescriptor() {
        return foreverRegistryManager.find(serviceInterface.getName());
    }
}
