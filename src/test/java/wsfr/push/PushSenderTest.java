/*
 * Checks PushSender end to end against PushServerStub, a local HTTP server held in a static field.
 * The test relies on the push.serverLocation system property set here to aim the @EnablePush
 * configuration at that stub. One test sends an Android and an iOS push and inspects the JSON
 * payloads the stub kept. The other shows that an empty registration id raises AssertException
 * before any request is made.
 */
package wsfr.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.junit4.SpringRunner;

import wsfr.boot.annotation.EnablePush;
import wsfr.core.assertion.AssertException;
import wsfr.stubs.PushServerStub;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = PushSenderTest.Config.class, webEnvironment = SpringBootTest.WebEnvironment.NONE,
        properties = {"push.appKey=app-key", "push.masterSecret=master-secret"})
public class PushSenderTest {
    // Shared by both tests and never cleared, so each test compares against counts taken before
    // its own calls, not absolute sizes.
    private static final PushServerStub STUB = new PushServerStub();

    static {
        // The stub picks a free port when it starts, so the address can only be built once STUB
        // exists, which is why this block follows the field.
        System.setProperty("push.serverLocation", "127.0.0.1:" + STUB.getPort());
    }

    @Configuration
    @EnablePush
    static class Config {
    }

    @Autowired
    private PushSender pushSender;

    @AfterClass
    public static void stopStub() {
        STUB.stop();
        // Clearing the property keeps this stub's address from reaching other test classes in the
        // same JVM.
        System.clearProperty("push.serverLocation");
    }

    @Test
    public void sendsAndroidAndIosPushes() {
        int before = STUB.getPayloads().size();
        // The ampersand, plus sign and non-ASCII text check that the alert survives URL encoding
        // of the payLoadJson query parameter, which the stub decodes.
        pushSender.sendPush4Android("android-id", "hi & 你好 1+1", extras("k", "v"));
        pushSender.sendPush4Ios("ios-id", "hello ios", extras("badge", "1"));
        assertEquals(before + 2, STUB.getPayloads().size());
        // Reading payloads by index relies on the two sends reaching the stub in call order.
        check(STUB.getPayloads().get(before), "android", "android-id", "hi & 你好 1+1", "k", "v");
        check(STUB.getPayloads().get(before + 1), "ios", "ios-id", "hello ios", "badge", "1");
    }

    @Test
    public void emptyRegistrationIdFailsBeforeAnyRequest() {
        int before = STUB.getRequestCount();
        try {
            pushSender.sendPush4Android("", "hi", extras("k", "v"));
            fail("AssertException expected");
        } catch (AssertException expected) {
            // The stub counts every request, refused ones included, so an unchanged count shows
            // the send was stopped before any HTTP call.
            assertEquals(before, STUB.getRequestCount());
        }
    }

    private static HashMap<String, String> extras(String key, String value) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put(key, value);
        return extras;
    }

    private static void check(JsonObject payload, String platform, String id, String alert, String key, String value) {
        assertEquals(platform, payload.get("platform").getAsString());
        assertEquals(id, payload.getAsJsonObject("audience").getAsJsonArray("registration_id").get(0).getAsString());
        JsonObject notification = payload.getAsJsonObject("notification");
        assertEquals(alert, notification.get("alert").getAsString());
        // Extras are looked up under the platform name, e.g. notification.android.extras.k for the
        // Android push.
        assertEquals(value, notification.getAsJsonObject(platform).getAsJsonObject("extras").get(key).getAsString());
    }
}
