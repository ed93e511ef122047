/*
 * Holds one push request, filled through a builder that writes into a single payload instance.
 */
package wsfr.push.model;

import wsfr.push.model.audience.Audience;
import wsfr.push.model.notification.Notification;

/**
 * A push request: the platform, the audience and the notification.
 */
public class PushPayload {
    private Platform platform;
    private Audience audience;
    private Notification notification;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder owns one payload and build returns that same object. Setters called after
         * build still change it, and a second build returns it again.
         */
        private PushPayload payload = new PushPayload();

        public Builder setPlatform(Platform platform) {
            payload.platform = platform;
            return this;
        }

        public Builder setAudience(Audience audience) {
            payload.audience = audience;
            return this;
        }

        public Builder setNotification(Notification notification) {
            payload.notification = notification;
            return this;
        }

        public PushPayload build() {
            return payload;
        }
    }
}
