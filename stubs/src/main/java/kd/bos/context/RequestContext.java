// Stand-in of the kd.bos platform: the current user and language, from the data file's settings.
package kd.bos.context;

import kd.bos.host.Data;
import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return Data.text("userId");
    }

    public long getCurrUserId() {
        return Long.parseLong(getUserId());
    }

    public Lang getLang() {
        String lang = Data.text("lang");
        return lang == null ? Lang.zh_CN : Lang.valueOf(lang);
    }

    public String getTenantCode() {
        return Data.text("tenantCode");
    }
}
