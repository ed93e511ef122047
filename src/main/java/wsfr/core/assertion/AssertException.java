/*
 * Unchecked exception carrying the message of a failed DBC precondition check.
 */
package wsfr.core.assertion;

public class AssertException extends RuntimeException {
    public AssertException(String message) {
        super(message);
    }
}
