/*
 * iOS part of a notification, built through the shared extras builder.
 */
package wsfr.push.model.notification;

public class IosNotification extends PlatformNotification {

    public static Builder newBuilder() {
        return new Builder(new IosNotification());
    }
}
