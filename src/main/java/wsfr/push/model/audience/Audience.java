/*
 * Addresses a push to devices by registration id, serialized under the key registration_id.
 */
package wsfr.push.model.audience;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Who a push goes to: the devices' registration ids.
 */
public class Audience {
    @SerializedName("registration_id")
    private List<String> registrationIds;

    public static Audience registrationId(String registrationId) {
        Audience audience = new Audience();
        // An immutable one-element list; a null id gives a list that holds null.
        audience.registrationIds = Collections.singletonList(registrationId);
        return audience;
    }
}
