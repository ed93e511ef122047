package wsfr.core.util;

/**
 * Application lifecycle flag: BaseApplication marks start and stop, background loops such as the
 * registry heartbeat run while it is set.
 */
public class LifeCycleUtil {
    /**
     * volatile so loops on other threads see a stop promptly. It is false until applicationStart
     * runs.
     */
    private static volatile boolean applicationRun = false;

    public static void applicationStart() {
        applicationRun = true;
    }

    public static void applicationStop() {
        applicationRun = false;
    }

    public static boolean isApplicationRun() {
        return applicationRun;
    }
}
