package wsfr.message;

/**
 * Posts a message to one destination of one transport.
 */
public interface MessagePoster {
    void post(String message);
}
