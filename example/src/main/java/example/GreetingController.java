/*
 * Serves two GET endpoints. /greet asks GreetingService through its registry client, posts the
 * greeting to the "greetings" destination and returns it. /fail always throws a ServiceException
 * with code 1001.
 */
package example;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import wsfr.core.web.BaseApiController;
import wsfr.core.web.ServiceException;

@RestController
public class GreetingController extends BaseApiController {

    // the registry client, not the local GreetingServiceImpl
    @Resource(name = "example.GreetingService")
    private GreetingService greetingService;

    /**
     * Posts each greeting to the in-process Disruptor destination that GreetingListener receives.
     */
    @Resource
    private GreetingProvider greetingProvider;

    @GetMapping("/greet")
    public String greet(@RequestParam(defaultValue = "world") String name) {
        String greeting = greetingService.greet(name);
        greetingProvider.post(greeting);
        return greeting;
    }

    @GetMapping("/fail")
    public String fail() {
        throw new ServiceException(1001, "No greeting today");
    }
}
