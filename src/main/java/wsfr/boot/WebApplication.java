/*
 * Adds nothing to BaseApplication and inherits its start, stop and client-registration behaviour.
 */
package wsfr.boot;

/**
 *
 * @fileName : WebApplication.java
 */
public abstract class WebApplication extends BaseApplication {


    public WebApplication() {
        super();
    }


}
