// Stand-in of the kd.bos platform: app lookups over the bos_devportal_bizapp table.
package kd.bos.servicehelper.devportal;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Data;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {

    public static DynamicObjectCollection getAllBizApps() {
        DynamicObjectCollection apps = new DynamicObjectCollection();
        for (Map<String, Object> row : Data.table("bos_devportal_bizapp")) {
            DynamicObject app = new DynamicObject("bos_devportal_bizapp");
            row.forEach(app::set);
            apps.add(app);
        }
        return apps;
    }

    /** The app's cloud, as JSON {cloudId, cloudNum}; null for an unknown app number. */
    public static String getAppRuntimeInfo(String appNumber) {
        for (Map<String, Object> app : Store.rows("bos_devportal_bizapp", new QFilter[]{new QFilter("number", "=", appNumber)})) {
            Map<String, Object> cloud = Store.row("bos_devportal_bizcloud", app.get("bizcloud"));
            JSONObject info = new JSONObject();
            info.put("cloudId", app.get("bizcloud"));
            info.put("cloudNum", cloud == null ? null : cloud.get("number"));
            return info.toJSONString();
        }
        return null;
    }

    public static String getAppIdByFormNum(String formNumber) {
        for (Map<String, Object> form : Store.rows("bos_formmeta", new QFilter[]{new QFilter("number", "=", formNumber)})) {
            return (String) form.get("bizappid");
        }
        return null;
    }
}
