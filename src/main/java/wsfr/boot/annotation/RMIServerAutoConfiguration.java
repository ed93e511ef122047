/*
 * Exports service implementations over RMI at startup and announces them in the registry. After
 * injection it stores the context's EntityManager in EntityManagerHolder and scans the configured
 * base package. It keeps classes ending in ServiceImpl, derives each interface name by dropping
 * Impl, and registers an RmiServiceExporter bean definition for each interface that can be loaded.
 * Each exporter is then fetched so that it is created, and its interface name is registered with
 * ForeverRegistryManager under this host's address and the configured port.
 */
package wsfr.boot.annotation;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.remoting.rmi.RmiServiceExporter;

import wsfr.boot.setting.RmiSettings;
import wsfr.core.domain.EntityManagerHolder;
import wsfr.core.util.ClasspathPackageScanner;
import wsfr.forever.ForeverRegistryManager;

@Configuration
public class RMIServerAutoConfiguration implements InitializingBean {

    private static final String EXPORTER_SUFFIX = "Exporter";

    private Log log = LogFactory.getLog(this.getClass());

    @Autowired
    private ConfigurableApplicationContext applicationContext;

    @Autowired
    private RmiSettings rmiSettings;


    @Override
    public void afterPropertiesSet() throws Exception {
        initEntityManagerHolder();
        initServices();
    }

    private void initEntityManagerHolder() {
        // Requires an EntityManager bean. Without one, getBean throws and startup fails before any
        // service is exported.
        EntityManagerHolder.setEntityManager(applicationContext.getBean(EntityManager.class));
    }

    private void initServices() throws IOException {
        // This lookup runs before the package check, so a ForeverRegistryManager bean is required
        // even when nothing is exported.
        ForeverRegistryManager foreverRegistryManager = applicationContext.getBean(ForeverRegistryManager.class);

        if(rmiSettings.getServiceBasePackage() == null || rmiSettings.getServiceBasePackage().isEmpty()) {
            return;
        }

        ClasspathPackageScanner packageScanner = new ClasspathPackageScanner(rmiSettings.getServiceBasePackage());
        // For example, a scanned wsfr.user.UserServiceImpl yields wsfr.user.UserService. Names
        // that do not end in ServiceImpl are dropped.
        List<String> classNames = packageScanner.scan().stream()
                .filter(clazz -> clazz.endsWith("ServiceImpl"))
                .map(this::getInterfaceClassName)
                .collect(Collectors.toList());

        DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) applicationContext.getBeanFactory();
        classNames.forEach(className -> {
            try {
                // A missing interface class is skipped silently: it gets no exporter and is not
                // registered below.
                Class<?> clazz = Class.forName(className);
                BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(RmiServiceExporter.class);
                beanDefinitionBuilder.addPropertyValue("serviceName", className);
                // Looking up by interface type needs exactly one bean of that type. If there are
                // none or several, getBean throws, and this catch does not handle it.
                beanDefinitionBuilder.addPropertyValue("service", applicationContext.getBean(clazz));
                beanDefinitionBuilder.addPropertyValue("serviceInterface", clazz);
                // Every exported service uses the same configured registry port.
                beanDefinitionBuilder.addPropertyValue("registryPort", rmiSettings.getPort());
                // The interface name is the RMI service name; the exporter bean is named apart from
                // it, so a client bean that BaseApplication registers under that name is kept.
                beanFactory.registerBeanDefinition(className + EXPORTER_SUFFIX, beanDefinitionBuilder.getBeanDefinition());
            } catch (ClassNotFoundException e) {
            }
        });

        // The local host's address is resolved once and used for every announcement. It is the
        // address clients will be sent to.
        String localIP = InetAddress.getLocalHost().getHostAddress();
        classNames.forEach(className -> {
            if (!beanFactory.containsBeanDefinition(className + EXPORTER_SUFFIX)) {
                return;
            }
            // instantiate the exporter so the service is bound before it is announced
            applicationContext.getBean(className + EXPORTER_SUFFIX);
            foreverRegistryManager.register(localIP, rmiSettings.getPort(), className);
            log.info(className + " registered to " + localIP + ":" + rmiSettings.getPort());
        });

    }


    // strips the trailing "Impl" to get the service interface name
    private String getInterfaceClassName(String className) {
        // The filter above passes only names ending in ServiceImpl, so each name has at least 11
        // characters and cutting 4 never goes below zero.
        return className.substring(0, className.length() - 4);
    }



}
