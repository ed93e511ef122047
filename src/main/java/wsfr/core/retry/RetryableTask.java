/*
 * Wraps a Callable and reruns it after each failure, sleeping waitTime milliseconds between
 * attempts, until it succeeds or numberOfRetries attempts have failed, then throws RetryException
 * holding the last failure.
 */
package wsfr.core.retry;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import wsfr.core.util.LogUtil;

/**
 * 可重试的异步调用 .
 * 一个无入参、有返回值的异步调用
 */
public class RetryableTask<T> implements Callable<T> {

    /**
     * With the defaults, five attempts run with 100 ms sleeps between them before giving up.
     */
    public static final int DEFAULT_NUMBER_OF_RETRIES = 5;
    public static final long DEFAULT_WAIT_TIME = 100L;

    private Callable<T> task; //调用异步调用
    private int numberOfRetries; //失败重试次数
    private long waitTime;

    public RetryableTask(Callable<T> task) {
        this(task, DEFAULT_NUMBER_OF_RETRIES, DEFAULT_WAIT_TIME);
    }

    public RetryableTask(Callable<T> task, int numberOfRetries, long waitTime) {
        this.task = task;
        this.numberOfRetries = numberOfRetries;
        this.waitTime = waitTime;
    }

    public T call() throws Exception {
        int numberOfRetriesLeft = numberOfRetries; // each call gets all the attempts
        while (true) {
            try {
                return task.call();
            } catch (InterruptedException | CancellationException exception) {
                // Interruption and cancellation end the call at once, with no logging and no
                // further attempt.
                throw exception;
            } catch (Exception exception) {
                LogUtil.error(exception);
                // A count of zero skips the countdown, so the task is retried without limit.
                if (numberOfRetries != 0) {
                    numberOfRetriesLeft--;
                    if (numberOfRetriesLeft == 0) {
                        throw new RetryException(numberOfRetries + " attempts to retry failed at " + waitTime + "ms interval", exception);
                    }
                }
                // Runs only after failures that leave attempts over; an interrupt during this
                // sleep escapes call as InterruptedException.
                Thread.sleep(waitTime);
            }
        }
    }


}
