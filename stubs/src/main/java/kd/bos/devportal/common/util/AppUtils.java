// Stand-in of the kd.bos platform: developer-portal checks and records. Ownership compares the app's or
// cloud's ISV with the current one; page permissions are refused for the items in settings.deniedItems.
package kd.bos.devportal.common.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.host.Data;
import kd.bos.host.Store;

public class AppUtils {

    private static boolean ownedByCurrentIsv(Map<String, Object> row) {
        return row != null && Data.text("isvId") != null && Data.text("isvId").equals(row.get("isv"));
    }

    public static boolean checkResourceBelongsToCurDeveloper(String appId) {
        return ownedByCurrentIsv(Store.row("bos_devportal_bizapp", appId));
    }

    public static boolean checkCloudResourceBelongsToCurDeveloper(String cloudId) {
        return ownedByCurrentIsv(Store.row("bos_devportal_bizcloud", cloudId));
    }

    public static boolean checkPagePermission(String entityName, String permItemId) {
        return !Data.listed("deniedItems", permItemId);
    }

    public static boolean acctIsvIsKingdee(boolean cache) {
        return isKingdeeIsv(Data.text("isvId"));
    }

    public static boolean isKingdeeIsv(String isv) {
        return "kingdee".equals(isv);
    }

    /** Records an operation log row in table oplog. */
    public static void addOpLog(String entityName, String opKey, String bizObj, String flag, MultiLangEnumBridge name,
            MultiLangEnumBridge desc, String... args) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("entity", entityName);
        log.put("opkey", opKey);
        log.put("name", String.valueOf(name));
        log.put("desc", args.length == 0 ? String.valueOf(desc) : String.format(String.valueOf(desc), (Object[]) args));
        Data.table("oplog").add(log);
    }

    public static String getSVNPathByAppId(String appId) {
        Map<String, Object> app = Store.row("bos_devportal_bizapp", appId);
        return app == null ? null : (String) app.get("svnpath");
    }

    public static String getSessionKey(String svnPath, String sessionId) {
        return svnPath + "|" + sessionId;
    }

    public static void deleteKd(File file) {
        FileUtils.deleteQuietly(file);
    }
}
