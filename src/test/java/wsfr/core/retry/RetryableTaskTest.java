/*
 * Checks that a RetryableTask tries its callable up to three times and, when all attempts fail,
 * throws a RetryException holding the last failure. It also checks that each call starts afresh
 * and returns the value once an attempt succeeds.
 */
package wsfr.core.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RetryableTaskTest {
    /**
     * JUnit builds a new instance for each test, so the count starts at zero every time.
     */
    private final AtomicInteger attempts = new AtomicInteger();

    private RetryableTask<String> failingTimes(int failures) {
        return new RetryableTask<>(() -> {
            // The first failures attempts throw, counted across calls.
            if (attempts.incrementAndGet() <= failures) {
                throw new IllegalStateException("failure " + attempts.get());
            }
            return "done";
        }, 3, 1);
    }

    @Test
    public void givesUpAfterTheAttemptsWithTheLastFailure() throws Exception {
        try {
            failingTimes(5).call();
            fail();
        } catch (RetryException e) {
            assertEquals(3, attempts.get());
            assertEquals("failure 3", e.getCause().getMessage());
        }
    }

    @Test
    public void aSecondCallGetsAllTheAttemptsAgain() throws Exception {
        RetryableTask<String> task = failingTimes(10);
        for (int call = 1; call <= 2; call++) {
            try {
                task.call();
                fail();
            } catch (RetryException e) {
                // Each call spends three attempts, so the count is 3 after the first call and 6
                // after the second.
                assertEquals(3 * call, attempts.get());
            }
        }
    }

    @Test
    public void returnsTheValueOnceTheTaskSucceeds() throws Exception {
        // Two failures, then the third attempt succeeds.
        assertEquals("done", failingTimes(2).call());
        assertEquals(3, attempts.get());
    }
}
