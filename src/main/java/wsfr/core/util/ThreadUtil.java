package wsfr.core.util;

/**
 * 线程工具类 .
 */
public class ThreadUtil {

    /**
     * Runs the task on a new daemon thread, so it never keeps the JVM alive.
     */
    public static Thread daemonRun(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Sleeps for the given milliseconds; an interrupt ends the sleep early and keeps the thread's
     * interrupted flag.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // A loop calling this must check the flag itself. While the flag stays set, each later
            // sleep returns at once.
            Thread.currentThread().interrupt();
        }
    }
}
