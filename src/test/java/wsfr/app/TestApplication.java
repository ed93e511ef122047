/*
 * Defines the Spring Boot application the integration tests start. It exports and consumes
 * FooService over RMI, and enables messaging with disruptor, ActiveMQ and AliMQ providers plus
 * listeners that collect into queues. It binds the monitor, access-log and pending-message aspects
 * to test beans and serves endpoints that fail or sleep on demand. A broker stub for AliMQ starts
 * when the class loads, before the context that needs it.
 */
package wsfr.app;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

import wsfr.boot.ServiceApplication;
import wsfr.boot.annotation.EnableMQ;
import wsfr.boot.annotation.EnableRMIClient;
import wsfr.boot.annotation.EnableRMIServer;
import wsfr.boot.aspect.BaseAccessLoggingAspect;
import wsfr.boot.aspect.BaseMonitorAspect;
import wsfr.boot.aspect.BasePendingMessagePosterAspect;
import wsfr.boot.cron.BaseMonitorCrontab;
import wsfr.core.assertion.DBC;
import wsfr.core.domain.BaseDao;
import wsfr.core.util.NativeQueryUtil;
import wsfr.core.web.BaseApiController;
import wsfr.core.web.ServiceException;
import wsfr.message.BaseMessageListener;
import wsfr.message.BaseMessageProvider;
import wsfr.message.activemq.ActiveMQListener;
import wsfr.message.activemq.ActiveMQPoster;
import wsfr.message.aliyun.AliMQListener;
import wsfr.message.aliyun.AliMQPoster;
import wsfr.message.disruptor.DisruptorListener;
import wsfr.message.disruptor.DisruptorPoster;
import wsfr.stubs.RocketMQStub;

/**
 * The service application the tests run: RMI server and client, messaging, monitoring.
 */
@SpringBootApplication
@EnableRMIServer
@EnableRMIClient
@EnableMQ
public class TestApplication extends ServiceApplication {
    static {
        // The static block runs as soon as this class loads, so the stub is up before the context
        // starts. A failure here surfaces as ExceptionInInitializerError.
        try {
            RocketMQStub.start("wsfr_test");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void initClients() {
        // Creates the RMI client proxy for FooService that the test looks up by the interface's
        // name.
        initClusterRmiProxyFactoryBean(FooService.class);
    }

    /** A nested class: its name holds a '$', which a consumer group id may not. */
    @Component
    static class AliMQReceiver extends BaseMessageListener {
        /**
         * Filled on listener threads and drained with timed polls by the tests.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        @Override
        @AliMQListener(destination = "wsfr_test")
        public void onMessage(String message) {
            received.add(message);
        }
    }
}

/**
 * Entity read both through FooDao and by the native query on table foo.
 */
@Entity
class Foo {
    @Id
    Long id;
    String name;
}

interface FooDao extends BaseDao<Foo, Long> {
}

@Service
@Primary
class FooServiceImpl implements FooService {
    @Autowired
    FooDao fooDao;

    @Override
    public String hello(long id) {
        Foo foo = fooDao.findOne(id);
        // A missing id becomes a ServiceException with code 404, which the RMI client rethrows.
        if (foo == null) {
            throw new ServiceException(404, "no foo " + id);
        }
        // The cast holds because each row comes back as a map keyed by the column aliases, here
        // NAME.
        Map<?, ?> row = (Map<?, ?>) NativeQueryUtil.createQuery("select name as NAME from foo where id = :id")
                .setParameter("id", id).getSingleResult();
        return foo.name + "/" + row.get("NAME");
    }
}

/** Named like a service implementation, but there is no LocalService interface to export. */
class LocalServiceImpl {
}

@RestController
class ErrorController extends BaseApiController {
    @GetMapping("/fail/{kind}")
    String fail(@PathVariable String kind) {
        // Fails only for kind assert, raising the precondition error that the base controller
        // answers with 400.
        DBC.requireFalse(kind.equals("assert"), "bad argument");
        // Built before the branches so it can be thrown directly or serve as the cause for
        // wrapped.
        ServiceException serviceException = new ServiceException(601, "service failed");
        if (kind.equals("service")) {
            throw serviceException;
        }
        // Other kinds carry no cause and are answered with code 500.
        throw new IllegalStateException("failed", kind.equals("wrapped") ? serviceException : null);
    }
}

@RestController
class MonitoredController {
    @GetMapping("/monitored/{millis}")
    String sleep(@PathVariable long millis) throws InterruptedException {
        // A negative value makes Thread.sleep throw IllegalArgumentException.
        Thread.sleep(millis);
        return "slept";
    }
}

@Aspect
@Component
class MonitorAspect extends BaseMonitorAspect {
    /**
     * Binds the base monitor advice to every MonitoredController method.
     */
    @Pointcut("execution(* wsfr.app.MonitoredController.*(..))")
    public void aspect() {
    }
}

@Aspect
@Component
class AccessLoggingAspect extends BaseAccessLoggingAspect {
    /**
     * Logs access for the same methods the monitor times.
     */
    @Pointcut("execution(* wsfr.app.MonitoredController.*(..))")
    public void aspect() {
    }
}

/**
 * Registered as a bean so the test can call calculate directly.
 */
@Component
class MonitorCrontab extends BaseMonitorCrontab {
}

@Aspect
@Component
class PendingAspect extends BasePendingMessagePosterAspect {
    /**
     * Wraps PendingService calls so pending messages are sent when each call ends.
     */
    @Pointcut("execution(* wsfr.app.PendingService.*(..))")
    public void aspect() {
    }
}

@Component
class PendingService {
    @Autowired
    DisruptorProvider provider;

    void work(String tag, boolean fail) {
        // Held until work ends and dropped if work throws.
        provider.postPending(tag + "-plain", false);
        // Sent after work ends, even when work throws.
        provider.postPending(tag + "-always", true);
        if (fail) {
            throw new IllegalStateException(tag);
        }
    }
}

/**
 * Posts to the destination that DisruptorReceiver listens on.
 */
@Component
@DisruptorPoster(destination = "disruptor_test")
class DisruptorProvider extends BaseMessageProvider {
    void post(String message) {
        postMessage(message);
    }

    void postPending(String message, boolean ignoreException) {
        postPendingMessage(message, ignoreException);
    }
}

@Component
@ActiveMQPoster(destination = "activemq_test")
class ActiveMQProvider extends BaseMessageProvider {
    void post(String message) {
        postMessage(message);
    }
}

/**
 * Uses the same topic name as the stub started in the static block.
 */
@Component
@AliMQPoster(destination = "wsfr_test")
class AliMQProvider extends BaseMessageProvider {
    void post(String message) {
        postMessage(message);
    }
}

@Component
class DisruptorReceiver extends BaseMessageListener {
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Override
    @DisruptorListener(destination = "disruptor_test")
    public void onMessage(String message) {
        received.add(message);
    }
}

@Component
class ActiveMQReceiver extends BaseMessageListener {
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Override
    @ActiveMQListener(destination = "activemq_test")
    public void onMessage(String message) {
        received.add(message);
    }
}
