/*
 * Sends a text through one gateway: the body is a map of account, password, phone and msg, and the
 * acceptance code is read from the JSON reply.
 */
package wsfr.mobilemail;

import java.util.HashMap;
import java.util.Map;

import wsfr.core.util.GsonUtil;

/**
 * 创蓝: a JSON post; the JSON reply's code "0" means accepted.
 */
public class ChuangLanMobileDeliver extends MobileMailDeliver {

    public ChuangLanMobileDeliver(int weight, String serverLocation, String account, String password) {
        super(weight, serverLocation, account, password);
    }

    @Override
    protected boolean doSend(String mobile, String content) {
        Map<String, String> request = new HashMap<>();
        request.put("account", account);
        request.put("password", password);
        request.put("phone", mobile);
        request.put("msg", content);
        String reply = restTemplate.postForObject(url("/msg/send/json"), request, String.class);
        // Gson reads the reply into a Map, so only a string "0" matches. A missing code gives null
        // and false, and a null or unparsable reply throws, which send counts as a failure.
        return "0".equals(GsonUtil.getGson().fromJson(reply, Map.class).get("code"));
    }
}
