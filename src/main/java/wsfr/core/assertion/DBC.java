/*
 * Static precondition checks that all funnel into requireTrue, which throws an unchecked
 * AssertException with the caller's message when the condition fails; BaseApiController turns that
 * exception into an error response with code 400.
 */
package wsfr.core.assertion;

import java.util.List;

public class DBC {
    public static void requireTrue(boolean expression, String message) {
        if(!expression) {
            throw new AssertException(message);
        }
    }

    public static void requireFalse(boolean expression, String message) {
        requireTrue(!expression, message);
    }

    public static void requireNull(Object expression, String message) {
        requireTrue(expression == null, message);
    }

    public static void requireNotNull(Object expression, String message) {
        requireTrue(expression != null, message);
    }

    public static void requireNotEmptyString(String expression, String message) {
        requireTrue(expression != null && !expression.isEmpty(), message);
    }

    /**
     * A null list and a list of size zero both fail the check.
     */
    public static void requireNotEmptyList(List expression, String message) {
        requireTrue(expression != null && expression.size() != 0, message);
    }

    public static void requireEquals(Object fir, Object sec, String message) {
        // fir must not be null, since equals is invoked on it.
        requireTrue(fir.equals(sec), message);
    }
}
