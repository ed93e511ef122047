/*
 * Builds the greeting locally, e.g. "world" gives "Hello, world!"; @Primary makes it win
 * unqualified injections of GreetingService.
 */
package example;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class GreetingServiceImpl implements GreetingService {

    @Override
    public String greet(String name) {
        return "Hello, " + name + "!";
    }
}
