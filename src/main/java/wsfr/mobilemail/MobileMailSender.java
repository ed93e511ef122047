package wsfr.mobilemail;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 短信发送: tries the delivers in the strategy's post order until one accepts.
 */
public class MobileMailSender {
    private Log log = LogFactory.getLog(getClass());

    private MobileMailDeliverManager selector;
    /**
     * Unless develop mode is on, selector must be set, or send throws on a null selector.
     */
    private boolean isDevelopMode;

    public void setSelector(MobileMailDeliverManager selector) {
        this.selector = selector;
    }

    public void setIsDevelopMode(boolean isDevelopMode) {
        this.isDevelopMode = isDevelopMode;
    }

    /**
     * True when a gateway accepted the text. In develop mode nothing is sent: the text is logged.
     */
    public boolean send(String mobile, String content) {
        // Returns true so callers act as if the text went out.
        if (isDevelopMode) {
            log.info("Develop mode, not sent to " + mobile + ": " + content);
            return true;
        }
        // Stops at the first gateway that accepts; later delivers are not tried and their counts
        // do not change.
        for (MobileMailDeliver deliver : selector.getPostOrder()) {
            if (deliver.send(mobile, content)) {
                return true;
            }
        }
        // Also reached when the post order is empty.
        log.error("No gateway accepted the message to " + mobile);
        return false;
    }
}
