/*
 * Tells whether the "production" profile is active, reading the active profiles once and caching
 * the answer.
 */
package wsfr.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

public class ProfileUtil {

    private static boolean isProduction;
    private static volatile boolean initialized = false;

    /**
     * Only the first call's context is read; later calls return the cached answer whatever context
     * they pass.
     */
    public static boolean isProduction(ApplicationContext applicationContext) {
        if (!initialized) {
            synchronized (ProfileUtil.class) {
                if (!initialized) {
                    isProduction = false;
                    String[] activeProfiles = applicationContext.getBean(ConfigurableEnvironment.class)
                            .getActiveProfiles();
                    for (String activeProfile : activeProfiles) {
                        if (activeProfile.equals("production")) {
                            isProduction = true;
                        }
                    }
                    // Written after isProduction, so a thread that sees the volatile flag true
                    // also sees the finished result.
                    initialized = true; //这样子是为了提升性能,两次检验
                }
            }
        }
        return isProduction;
    }
}
