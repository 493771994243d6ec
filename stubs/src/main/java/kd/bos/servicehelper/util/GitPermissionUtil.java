// Stand-in of the kd.bos platform: the app a form belongs to (bos_formmeta.bizappid).
package kd.bos.servicehelper.util;

import java.util.Map;

import kd.bos.host.Store;

public class GitPermissionUtil {

    public static String getBizAppId(String formId) {
        Map<String, Object> form = Store.row("bos_formmeta", formId);
        return form == null ? null : (String) form.get("bizappid");
    }
}
