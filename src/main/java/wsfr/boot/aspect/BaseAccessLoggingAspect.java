/*
 * Times each call matched by the subclass's aspect() pointcut and logs one line per call with HTTP
 * method, URI, elapsed milliseconds and response status. before stores the start time in a
 * per-thread holder; afterReturning and afterThrowing both build the same line from it, so a
 * matched call must run on a thread bound to a servlet request.
 */
package wsfr.boot.aspect;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class BaseAccessLoggingAspect {
    private final Logger logger = LoggerFactory.getLogger("AccessLogging");

    /**
     * Per-thread, so concurrent requests on different threads do not overwrite each other's start
     * time.
     */
    private ThreadLocal<Long> timeHolder = new ThreadLocal<Long>();

    /**
     * Subclasses annotate this empty method with the pointcut that the three advices refer to by
     * name.
     */
    public abstract void aspect();

    @Before("aspect()")
    public void before() {
        timeHolder.set(System.currentTimeMillis());
    }

    @AfterReturning("aspect()")
    public void afterReturning() {
        logger.info(buildLog());
    }

    @AfterThrowing("aspect()")
    public void afterThrowing() {
        logger.info(buildLog());
    }

    private String buildLog() {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();

        // For example "GET /orders 15ms - 200" for a 15 ms call.
        return String.format("%s %s %dms - %d",
                request.getMethod(),
                request.getRequestURI(),
                System.currentTimeMillis() - timeHolder.get(),
                response.getStatus());
    }
}
