/*
 * Defines the socket factory bean named rmiClientSocketFactory, with its timeout read from
 * RmiSettings. This is the bean BaseApplication autowires and passes into each client proxy
 * definition it registers.
 */
package wsfr.boot.annotation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import wsfr.boot.rmi.RmiClientSocketFactoryImpl;
import wsfr.boot.setting.RmiSettings;

/**
 *
 * @fileName : RMIClientAutoConfiguration.java
 */
@Configuration
public class RMIClientAutoConfiguration {

    @Autowired
    private RmiSettings rmiSettings;

    @Bean
    public RmiClientSocketFactoryImpl rmiClientSocketFactory(){
        RmiClientSocketFactoryImpl rmiClientSocketFactory = new RmiClientSocketFactoryImpl();
        rmiClientSocketFactory.setTimeout(rmiSettings.getTimeout());
        return rmiClientSocketFactory;
    }

}
