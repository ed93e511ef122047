/*
 * Boots TestApplication on a random port and checks its features end to end. It covers the API
 * controller's error replies, the RMI client against the exported service, messages through the
 * disruptor, ActiveMQ and AliMQ providers, pending messages flushed after a call, and the
 * monitor's gauges and access log. All tests share one Spring context, so the receivers' queues
 * and the monitor's static counters carry over from one test to the next.
 */
package wsfr.app;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.greaterThanOrEqualTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.MetricsEndpoint;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

import wsfr.boot.aspect.BaseMonitorAspect;
import wsfr.core.web.ServiceException;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ServiceApplicationTest {
    /**
     * Captures console output so the access log lines can be checked.
     */
    @Rule
    public OutputCapture output = new OutputCapture();
    @Autowired
    ApplicationContext context;
    @Autowired
    TestRestTemplate rest;

    @Test
    public void apiErrorsAnswerTheirCodes() {
        // service throws the ServiceException itself. assert fails the precondition and gives 400.
        // wrapped is found through the cause and gives 601. other falls back to 500 with the
        // exception's message.
        assertReply("service", 601, "service failed");
        assertReply("assert", 400, "bad argument");
        assertReply("wrapped", 601, "service failed");
        assertReply("other", 500, "failed");
    }

    private void assertReply(String kind, int code, String message) {
        ResponseEntity<Map> reply = rest.getForEntity("/fail/" + kind, Map.class);
        // Errors still come back as HTTP 200; the failure is carried in the body's code and
        // message.
        assertEquals(200, reply.getStatusCodeValue());
        assertEquals(code, reply.getBody().get("code"));
        assertEquals(message, reply.getBody().get("message"));
    }

    @Test
    public void rmiClientCallsTheExportedServiceFoundInTheRegistry() {
        // The RMI proxy bean is named by the interface's full class name. Autowiring by type would
        // get the @Primary local implementation instead.
        FooService client = context.getBean(FooService.class.getName(), FooService.class);
        // Foo 1 must be named bar: the JPA name and the native query's NAME are joined by a slash.
        assertEquals("bar/bar", client.hello(1));
        try {
            client.hello(2);
            fail();
        } catch (ServiceException e) {
            // The ServiceException thrown for a missing foo reaches the client with its code 404.
            assertEquals(404, e.getCode());
        }
    }

    @Test
    public void listenersReceiveWhatProvidersPost() throws Exception {
        context.getBean(DisruptorProvider.class).post("d1");
        context.getBean(DisruptorProvider.class).post("d2");
        // Delivery is asynchronous, so each poll waits up to ten seconds. The arrival order must
        // match the order the messages were posted.
        assertReceived(context.getBean(DisruptorReceiver.class).received, "d1", "d2");
        context.getBean(ActiveMQProvider.class).post("m1");
        context.getBean(ActiveMQProvider.class).post("m2");
        assertReceived(context.getBean(ActiveMQReceiver.class).received, "m1", "m2");
    }

    @Test
    public void aliMQListenerReceivesWhatTheProviderPosts() throws Exception {
        context.getBean(AliMQProvider.class).post("a1");
        context.getBean(AliMQProvider.class).post("a2");
        BlockingQueue<String> received = context.getBean(TestApplication.AliMQReceiver.class).received;
        // The two polls are sorted through a TreeSet, so either arrival order passes. A timed-out
        // poll yields null, which the TreeSet rejects with an exception.
        assertEquals("[a1, a2]", String.valueOf(new java.util.TreeSet<>(java.util.Arrays.asList(
                received.poll(30, TimeUnit.SECONDS), received.poll(30, TimeUnit.SECONDS)))));
    }

    @Test
    public void pendingMessagesGoOutWhenTheCallEnds() throws Exception {
        PendingService service = context.getBean(PendingService.class);
        BlockingQueue<String> received = context.getBean(DisruptorReceiver.class).received;
        // Both pending messages go out once work returns normally.
        service.work("ok", false);
        assertReceived(received, "ok-plain", "ok-always");
        try {
            service.work("ko", true);
            fail();
        } catch (IllegalStateException expected) {
        }
        // After the throw, only the message posted with ignoreException true is delivered. The
        // half-second empty poll shows that ko-plain never came.
        assertReceived(received, "ko-always");
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    private void assertReceived(BlockingQueue<String> received, String... messages) throws InterruptedException {
        for (String message : messages) {
            assertEquals(message, received.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void monitorPublishesEachUrisOwnTimeAndLogsAccess() {
        // The monitor's counters are static and include every earlier request, so they are reset
        // first.
        BaseMonitorAspect.count = 0;
        BaseMonitorAspect.responseTime = 0;
        BaseMonitorAspect.map.clear();
        rest.getForObject("/monitored/50", String.class);
        rest.getForObject("/monitored/100", String.class);
        // Runs the calculation directly so the gauges reflect exactly these two requests.
        context.getBean(MonitorCrontab.class).calculate();
        Map<String, Object> metrics = context.getBean(MetricsEndpoint.class).invoke();
        // Two calls were counted.
        assertEquals(2.0, metrics.get("gauge.cpm"));
        // Gauge names use the URI with its slashes turned into dots, so /monitored/50 becomes
        // monitored.50.
        double time50 = (Double) metrics.get("gauge.allResponseTime.monitored.50");
        double time100 = (Double) metrics.get("gauge.allResponseTime.monitored.100");
        assertThat(time50, greaterThanOrEqualTo(50.0));
        assertThat(time100, greaterThanOrEqualTo(100.0));
        // cpm times the average equals the sum of the per-URI times exactly. For example, 52 and
        // 103 ms give an average of 77.5, and 2 × 77.5 = 155.
        assertEquals((Double) metrics.get("gauge.cpm") * (Double) metrics.get("gauge.avgResponseTime"), time50 + time100, 0.0);
        // Access log lines hold the method, the URI, the time in ms and the status.
        assertThat(output.toString(), allOf(containsString("GET /monitored/50 "), containsString("GET /monitored/100 "), containsString("ms - 200")));
        // Thread.sleep rejects a negative time with IllegalArgumentException, and the error reply
        // carries that class name.
        assertEquals(IllegalArgumentException.class.getName(), rest.getForObject("/monitored/-1", Map.class).get("exception"));
    }
}
