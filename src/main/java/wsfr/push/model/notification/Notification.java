/*
 * Assembles a notification's alert and at most one Android and one iOS part, through a builder
 * that fills and returns a single instance.
 */
package wsfr.push.model.notification;

/**
 * The alert, and the notification of each platform.
 */
public class Notification {
    private String alert;
    private AndroidNotification android;
    private IosNotification ios;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Notification notification = new Notification();

        public Builder setAlert(String alert) {
            notification.alert = alert;
            return this;
        }

        public Builder addPlatformNotification(PlatformNotification platformNotification) {
            // Any non-Android part goes to ios, null included. A part of neither type fails the
            // cast, and a second part for the same platform replaces the first.
            if (platformNotification instanceof AndroidNotification) {
                notification.android = (AndroidNotification) platformNotification;
            } else {
                notification.ios = (IosNotification) platformNotification;
            }
            return this;
        }

        public Notification build() {
            return notification;
        }
    }
}
