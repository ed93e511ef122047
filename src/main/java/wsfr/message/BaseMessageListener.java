package wsfr.message;

/**
 * Base of message listeners; onMessage carries the listener annotation of its transport.
 */
public abstract class BaseMessageListener {
    /**
     * The transport decodes the body to text before calling this.
     */
    public abstract void onMessage(String message);
}
