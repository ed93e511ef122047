/*
 * The greeting contract, served locally by GreetingServiceImpl and remotely through the registry
 * client.
 */
package example;

public interface GreetingService {
    String greet(String name);
}
