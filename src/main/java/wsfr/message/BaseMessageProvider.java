package wsfr.message;

/**
 * Base of message providers; the poster comes from the class's poster annotation.
 */
public abstract class BaseMessageProvider {
    private MessagePoster poster;

    public void setPoster(MessagePoster poster) {
        this.poster = poster;
    }

    /**
     * Posts the message now.
     */
    protected void postMessage(String message) {
        // Fails with NullPointerException when setPoster was never called.
        poster.post(message);
    }

    /**
     * Leaves the message pending on the calling thread until PendingMessageManager posts it; with
     * ignoreException it goes out even when the call throws.
     */
    protected void postPendingMessage(String message, boolean ignoreException) {
        // Goes out only if postMessage or postIgnoreExceptionMessage later runs on this same
        // thread.
        PendingMessageManager.addPendingMessage(poster, message, ignoreException);
    }
}
