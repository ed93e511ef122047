/*
 * Sends a push notification to one device through an HTTP push service. Each public method checks
 * its arguments, builds an Android or iOS payload targeting one registration id with the alert and
 * extra key-value data, serializes it to JSON with Gson, and posts it. The JSON travels as the
 * payLoadJson query parameter, filled in by RestTemplate's URI template expansion, while the
 * request body is empty.
 */
package wsfr.push;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.client.RestTemplate;

import wsfr.core.assertion.DBC;
import wsfr.core.util.GsonUtil;
import wsfr.push.model.Platform;
import wsfr.push.model.PushPayload;
import wsfr.push.model.audience.Audience;
import wsfr.push.model.notification.AndroidNotification;
import wsfr.push.model.notification.IosNotification;
import wsfr.push.model.notification.Notification;
import wsfr.push.model.notification.PlatformNotification;

/**
 * 提交Push请求
 */
public class PushSender {

    private Log log = LogFactory.getLog(getClass());

    private String appKey;
    private String masterSecret;
    private String url;
    private Gson gson = GsonUtil.getGson();

    public PushSender(String appKey, String masterSecret, String serverLocation) {
        this.appKey = appKey;
        this.masterSecret = masterSecret;
        this.url = "http://" + serverLocation + "/push/sendPush";
    }

    /**
     * 向安卓客户端发送通知
     *
     * @param extra 附带的数据
     */
    public void sendPush4Android(String registrationId, String alert,
                                 HashMap<String, String> extra) {
        // Both checks run before any payload is built or posted.
        DBC.requireNotEmptyString(registrationId, "发送者不能为空");
        DBC.requireNotEmptyString(alert, "发送内容不能为空");

        PushPayload pushPayLoad = buildPayload4Android(registrationId, alert, extra);
        Map<String,String> payloadMap = new HashMap<>();
        // The key must match the {payLoadJson} placeholder in sendPush4Post, where RestTemplate
        // expands the JSON into the query string.
        payloadMap.put("payLoadJson",gson.toJson(pushPayLoad));
        sendPush4Post(url,payloadMap);
    }

    /**
     * 向IOS客户端发送通知
     *
     * @param extra 附带的数据
     */
    public void sendPush4Ios(String registrationId, String alert,
                             HashMap<String, String> extra) {

        DBC.requireNotEmptyString(registrationId, "发送者不能为空");
        DBC.requireNotEmptyString(alert, "发送内容不能为空");

        PushPayload pushPayLoad = buildPayload4Ios(registrationId, alert, extra);
        Map<String,String> payloadMap = new HashMap<>();
        payloadMap.put("payLoadJson",gson.toJson(pushPayLoad));
        sendPush4Post(url,payloadMap);
    }

    /**
     * 以post方式向推送服务提交推送请求
     */
    private void sendPush4Post(String url, Map<String,String> payloadJson) {
        // A new RestTemplate is made on each call; postForLocation sends a POST with a null body
        // and returns the Location header, which is ignored here.
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.postForLocation(url + "?payLoadJson={payLoadJson}", null, payloadJson);
    }

    /**
     * 根据消息内容组装安卓推送信息
     */
    private PushPayload buildPayload4Android(String registrationId,
                                             String alert, HashMap<String, String> extra) {
        // The alert goes on the common Notification while the extras go in the Android platform
        // notification; platform and audience set the target to Android and the single
        // registration id.
        return PushPayload.newBuilder()
                .setPlatform(Platform.android())
                .setAudience(Audience.registrationId(registrationId))
                .setNotification(
                        Notification.newBuilder().setAlert(alert)
                                .addPlatformNotification(buildAndroidNotification(extra)).build()).build();
    }

    /**
     * 根据消息内容组装IOS推送信息
     */
    private PushPayload buildPayload4Ios(String registrationId, String alert,
                                         HashMap<String, String> extra) {
        // Same shape as the Android payload, but with the iOS platform and an iOS notification
        // holding the extras.
        return PushPayload.newBuilder()
                .setPlatform(Platform.ios())
                .setAudience(Audience.registrationId(registrationId))
                .setNotification(
                        Notification.newBuilder().setAlert(alert)
                                .addPlatformNotification(buildIosNotification(extra)).build()).build();
    }

    /**
     * 构建安卓通知的附加属性
     */
    private PlatformNotification buildAndroidNotification(HashMap<String, String> extra) {
        AndroidNotification.Builder builder = AndroidNotification.newBuilder();
        // extra must not be null, since forEach is called on it; each entry is passed to addExtra,
        // and an empty map adds no extras.
        extra.forEach(builder::addExtra);
        return builder.build();
    }

    /**
     * 构建IOS通知的附加属性
     */
    private PlatformNotification buildIosNotification(HashMap<String, String> extra) {
        IosNotification.Builder builder = IosNotification.newBuilder();
        // Same handling of extra as the Android builder.
        extra.forEach(builder::addExtra);
        return builder.build();
    }
}
