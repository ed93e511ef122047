/*
 * Starts a stub SMS gateway once, then for each test builds a non-web context with
 * @EnableMobileMail pointed at it. Each test checks which gateway accepts the text: the heaviest
 * by default, the next one when the first refuses, and none in develop mode.
 */
package wsfr.mobilemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.util.ReflectionTestUtils;

import wsfr.boot.annotation.EnableMobileMail;
import wsfr.stubs.SmsGatewayStub;

/**
 * Sends through @EnableMobileMail's sender to the SMS gateway stub, one small context per setting.
 */
public class MobileMailSenderTest {
    /**
     * Shared by all tests; its accepted list is cleared after each one.
     */
    private static SmsGatewayStub stub;
    private ConfigurableApplicationContext context;

    @Configuration
    @EnableMobileMail
    static class Config {
    }

    @BeforeClass
    public static void startStub() throws IOException {
        // Only account wsfr with password secret is accepted; other credentials are refused.
        stub = new SmsGatewayStub("wsfr", "secret");
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @After
    public void closeContext() {
        // Closing the context and clearing the stub keep one test's sends out of the next test's
        // checks.
        context.close();
        stub.getAccepted().clear();
    }

    /**
     * weightOrder over chuangMing 5, huyiWuxian 3, chuangLan 1, all on the stub; settings override.
     */
    private MobileMailSender sender(String... settings) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("mobileMail.selectStrategy", "weightOrder");
        properties.put("mobileMail.chuangMingMobileDeliverWeight", 5);
        properties.put("mobileMail.huyiWuxianMobileDeliverWeight", 3);
        properties.put("mobileMail.chuangLanMobileDeliverWeight", 1);
        for (String gateway : new String[] {"chuangMing", "huyiWuxian", "chuangLan"}) {
            properties.put("mobileMail." + gateway + "ServerLocation", stub.getLocation());
            properties.put("mobileMail." + gateway + "Account", "wsfr");
            properties.put("mobileMail." + gateway + "Password", "secret");
        }
        for (String setting : settings) {
            // Splits on the first = only, so a value may itself contain =. Each key gets the
            // mobileMail. prefix.
            String[] pair = setting.split("=", 2);
            properties.put("mobileMail." + pair[0], pair[1]);
        }
        // Non-web, so only the mobile mail beans start.
        context = new SpringApplicationBuilder(Config.class).web(false).properties(properties).run();
        return context.getBean(MobileMailSender.class);
    }

    @Test
    public void sendsThroughTheHeaviestGateway() {
        // chuangMing has weight 5, so weightOrder tries it first.
        assertTrue(sender().send("13800000001", "验证码 1234"));
        // The stub records the gateway, number and text of each accepted message.
        assertEquals(Collections.singletonList("chuangMing 13800000001 验证码 1234"), stub.getAccepted());
    }

    @Test
    public void failsOverAndStopsTryingTheRefusingGateway() {
        // The wrong password makes chuangMing refuse every send.
        MobileMailSender sender = sender("chuangMingPassword=wrong", "reliableThreshold=10");
        for (int i = 0; i < 8; i++) {
            // Each send fails over to huyiWuxian, next by weight with 3, which accepts.
            assertTrue(sender.send("13800000002", "text " + i));
            assertEquals("huyiWuxian 13800000002 text " + i, stub.getAccepted().get(i));
        }
        // selector is private in MobileMailSender, so it is read by reflection.
        List<MobileMailDeliver> order = ((MobileMailDeliverManager) ReflectionTestUtils.getField(sender, "selector"))
                .getPostOrder();
        // After its refusals, the refusing gateway has dropped behind huyiWuxian.
        assertTrue(order.get(0) instanceof HuyiWuxianMobileDeliver);
        assertTrue(order.get(1) instanceof ChuangMingMobileDeliver);
        // Its reliable weight 5 - failures * 10 / (total + 10) falls below 3 after its 5th refusal.
        assertEquals(5, order.get(1).getTotalCount());
        // Sends 1 to 5 tried chuangMing first, and from the sixth on huyiWuxian led. So chuangMing
        // saw 5 of the 8 sends and refused all of them.
        assertEquals(5, order.get(1).getFailureCount());
    }

    @Test
    public void developModeSendsNothing() {
        // environment=develop switches the sender to develop mode: send returns true and the stub
        // receives nothing.
        assertTrue(sender("environment=develop").send("13800000003", "text"));
        assertTrue(stub.getAccepted().isEmpty());
    }
}
