/*
 * Base of the platform parts. Its package-private builder lets each subclass's newBuilder add
 * extras to a fresh instance and return that instance.
 */
package wsfr.push.model.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * A platform's part of a notification: the extras sent with it.
 */
public abstract class PlatformNotification {
    private Map<String, String> extras = new HashMap<>();

    public static class Builder {
        private PlatformNotification notification;

        Builder(PlatformNotification notification) {
            this.notification = notification;
        }

        public Builder addExtra(String key, String value) {
            // A repeated key replaces the earlier value; the HashMap keeps no insertion order.
            notification.extras.put(key, value);
            return this;
        }

        public PlatformNotification build() {
            return notification;
        }
    }
}
