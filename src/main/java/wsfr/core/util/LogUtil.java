package wsfr.core.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志工具类 .
 */
public class LogUtil {
    private static final Log log = LogFactory.getLog(LogUtil.class);

    /**
     * Logs the exception's message with its stack trace.
     */
    public static void error(Throwable throwable) {
        // The exception supplies the message. A null throwable fails here with
        // NullPointerException.
        log.error(throwable.getMessage(), throwable);
    }
}
