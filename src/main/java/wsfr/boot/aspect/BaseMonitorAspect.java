package wsfr.boot.aspect;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Base for request monitoring: a subclass supplies the aspect() pointcut; counters are static, so
 * they are shared across every subclass and are read and reset by BaseMonitorCrontab.
 */
public abstract class BaseMonitorAspect {

    public static volatile int count = 0;

    public static volatile long responseTime = 0L;

    public static volatile Map<String, Long> map = new HashMap<String, Long>();

    public abstract void aspect();

    @Around("aspect()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {

        long requestBefore = System.currentTimeMillis();
        Object processObj = joinPoint.proceed();
        long requestAfter = System.currentTimeMillis();
        // volatile does not make ++ or += atomic, so the two are updated under the class lock.
        synchronized (BaseMonitorAspect.class) {
            count++;
            responseTime += (requestAfter - requestBefore);
        }

        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // Adds this call's own duration to the URI's total (a new URI's starts with it), under the
        // map's lock.
        synchronized (map) {
            map.merge(request.getRequestURI(), requestAfter - requestBefore, Long::sum);
        }

        return processObj;
    }
}
