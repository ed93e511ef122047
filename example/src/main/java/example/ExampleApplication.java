/*
 * Starts the example service with RMI server, RMI client and messaging support switched on, and
 * adds one registry-backed client for GreetingService.
 */
package example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import wsfr.boot.ServiceApplication;
import wsfr.boot.annotation.EnableMQ;
import wsfr.boot.annotation.EnableRMIClient;
import wsfr.boot.annotation.EnableRMIServer;

@SpringBootApplication
@EnableRMIServer
@EnableRMIClient
@EnableMQ
public class ExampleApplication extends ServiceApplication {

    @Override
    protected void initClients() {
        // a bean named "example.GreetingService" that calls a provider found in etcd
        initClusterRmiProxyFactoryBean(GreetingService.class);
    }

    /**
     * Spring Boot builds the context from the annotations on this class.
     */
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
