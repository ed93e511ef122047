/*
 * Thrown by RetryableTask when every attempt fails, wrapping the last failure.
 */
package wsfr.core.retry;

/**
 * 重试异常 .
 */
public class RetryException extends RuntimeException {
    public RetryException(String message, Exception e) {
        super(message, e);
    }
}
