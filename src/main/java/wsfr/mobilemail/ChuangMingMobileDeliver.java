/*
 * Sends a text through one gateway as the shared form fields and checks the numeric code in the
 * JSON reply.
 */
package wsfr.mobilemail;

import com.google.gson.JsonObject;

import wsfr.core.util.GsonUtil;

/**
 * 创明: a form post; the JSON reply's code 0 means accepted.
 */
public class ChuangMingMobileDeliver extends MobileMailDeliver {

    public ChuangMingMobileDeliver(int weight, String serverLocation, String account, String password) {
        super(weight, serverLocation, account, password);
    }

    @Override
    protected boolean doSend(String mobile, String content) {
        String reply = restTemplate.postForObject(url("/sms/send"), form(mobile, content), String.class);
        // Without a code field, get returns null and the call throws, which send counts as a
        // failure.
        return GsonUtil.getGson().fromJson(reply, JsonObject.class).get("code").getAsInt() == 0;
    }
}
