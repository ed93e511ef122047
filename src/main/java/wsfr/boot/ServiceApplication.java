/*
 * Adds nothing to BaseApplication and inherits its start, stop and client-registration behaviour.
 */
package wsfr.boot;

/**
 *
 * @fileName : ServiceApplication.java
 */
public abstract class ServiceApplication extends BaseApplication {


    public ServiceApplication() {
        super();
    }


}
