/*
 * Posts each greeting at once to the "greetings" Disruptor destination, using the poster chosen
 * from the class annotation.
 */
package example;

import org.springframework.stereotype.Component;

import wsfr.message.BaseMessageProvider;
import wsfr.message.disruptor.DisruptorPoster;

@Component
@DisruptorPoster(destination = "greetings")
public class GreetingProvider extends BaseMessageProvider {

    public void post(String greeting) {
        postMessage(greeting);
    }
}
