/*
 * After a call matched by the subclass's aspect() pointcut returns, posts pending messages through
 * PendingMessageManager; if the call throws, calls postIgnoreExceptionMessage instead.
 */
package wsfr.boot.aspect;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;

import wsfr.message.PendingMessageManager;

public abstract class BasePendingMessagePosterAspect {
    public abstract void aspect();

    @AfterReturning("aspect()")
    protected void after() {
        PendingMessageManager.postMessage();
    }

    @AfterThrowing("aspect()")
    protected void exceptionThrew() {
        PendingMessageManager.postIgnoreExceptionMessage();
    }
}
