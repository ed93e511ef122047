package wsfr.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages left pending on the calling thread, posted when the call ends.
 */
public class PendingMessageManager {
    /**
     * Per thread, so concurrent requests never mix their messages. A pooled thread keeps leftovers
     * until post runs.
     */
    private static final ThreadLocal<List<PendingMessage>> pendingMessages = ThreadLocal.withInitial(ArrayList::new);

    private static class PendingMessage {
        private final MessagePoster poster;
        private final String message;
        private final boolean ignoreException;

        PendingMessage(MessagePoster poster, String message, boolean ignoreException) {
            this.poster = poster;
            this.message = message;
            this.ignoreException = ignoreException;
        }
    }

    static void addPendingMessage(MessagePoster poster, String message, boolean ignoreException) {
        pendingMessages.get().add(new PendingMessage(poster, message, ignoreException));
    }

    /**
     * Posts every pending message of the calling thread and clears them.
     */
    public static void postMessage() {
        post(false);
    }

    /**
     * Posts only the messages marked to go out even after an exception, and clears all.
     */
    public static void postIgnoreExceptionMessage() {
        post(true);
    }

    private static void post(boolean onlyIgnoreException) {
        List<PendingMessage> messages = pendingMessages.get();
        // Cleared before posting. If one post throws, the rest of this batch is dropped, and
        // messages added while posting start a new list.
        pendingMessages.remove();
        // Posted in the order they were added.
        messages.stream()
                .filter(pending -> !onlyIgnoreException || pending.ignoreException)
                .forEach(pending -> pending.poster.post(pending.message));
    }
}
