/*
 * Hands out Gson through one GsonUtil, created on the first getGson call via the nested holder;
 * new ones come from newInstance.
 */
package wsfr.core.util;

import com.google.gson.Gson;

/**
 * Gson 工具类 .
 */
public class GsonUtil extends ThreadLocalUtilHolder<Gson> {
    private static class GsonUtilSingletonHolder {
        static GsonUtil instance = new GsonUtil();
    }

    public static Gson getGson() {
        return GsonUtilSingletonHolder.instance.get();
    }

    @Override
    protected Gson newInstance() {
        return new Gson();
    }

}
