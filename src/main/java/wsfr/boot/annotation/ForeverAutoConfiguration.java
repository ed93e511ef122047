/*
 * Defines the ForeverRegistryManager bean from the bound ForeverSettings. BaseApplication
 * autowires that bean, and RMIServerAutoConfiguration fetches it to register exported services.
 */
package wsfr.boot.annotation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import wsfr.boot.setting.ForeverSettings;
import wsfr.forever.ForeverRegistryManager;

/**
 *
 * @fileName : ForeverAutoConfiguration.java
 */
@Configuration
public class ForeverAutoConfiguration  {

    @Autowired
    private ForeverSettings foreverSettings;

    @Bean
    public ForeverRegistryManager foreverRegistryManager() {
        ForeverRegistryManager foreverRegistryManager = new ForeverRegistryManager();
        // The etcd location is the only setting passed on, and it is read once, when the bean is
        // created.
        foreverRegistryManager.setEtcdLocation(foreverSettings.getEtcdLocation());
        return foreverRegistryManager;
    }

}
