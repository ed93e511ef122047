/*
 * Service contract the tests call remotely: hello returns a foo's text by its id.
 */
package wsfr.app;

public interface FooService {
    String hello(long id);
}
