/*
 * Android part of a notification, built through the shared extras builder.
 */
package wsfr.push.model.notification;

public class AndroidNotification extends PlatformNotification {

    public static Builder newBuilder() {
        return new Builder(new AndroidNotification());
    }
}
