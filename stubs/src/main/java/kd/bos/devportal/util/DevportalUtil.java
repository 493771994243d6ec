// Stand-in of the kd.bos platform: developer-portal helpers over the in-memory tables and the settings.
package kd.bos.devportal.util;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Data;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DevportalCommonUtil;

public class DevportalUtil {

    public static String getCodeManageType() {
        return DevportalCommonUtil.getCodeManageType();
    }

    public static boolean isGitManageType() {
        return DevportalCommonUtil.isGitManageType();
    }

    public static String getGitCommonRemoteUrl() {
        return Data.text("gitUrl");
    }

    public static boolean isVerifyPermission() {
        return Data.flag("verifyPermission");
    }

    /** An ISV may edit what belongs to it, or to nobody. */
    public static boolean checkIsvPermission(String isv) {
        return isv == null || isv.isEmpty() || isv.equals(Data.text("isvId"));
    }

    public static String getNoPermissionTip() {
        return "没有权限，该资源不属于当前开发商。";
    }

    /** How many rows of the entity the current ISV made with that field pointing to the id. */
    public static String getParallelExtCountByIsv(String id, String entityName, String field) {
        long count = Store.rows(entityName, new QFilter[]{new QFilter(field, "=", id), new QFilter("isv", "=", Data.text("isvId"))}).size();
        return String.valueOf(count);
    }

    public static Long getUserByCloudId(String cloudId) {
        Map<String, Object> cloud = Store.row("bos_devportal_bizcloud", cloudId);
        Object creator = cloud == null ? null : cloud.get("creator");
        return creator == null ? null : Long.valueOf(creator.toString());
    }

    /** The units of an app, from table bos_devportal_bizunit. */
    public static JSONArray getUnitListData(String bizAppId) {
        JSONArray units = new JSONArray();
        for (Map<String, Object> unit : Store.rows("bos_devportal_bizunit", new QFilter[]{new QFilter("bizapp", "=", bizAppId)})) {
            units.add(new JSONObject(unit));
        }
        return units;
    }

    /** Asks the user to confirm deleting an app, in the platform's delete form. */
    public static void deleteAppConfirm(String appId, String number, String name, String sessionId, IFormView view,
            AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_delappconfirm");
        parameter.setCustomParam("bizappid", appId);
        parameter.setCustomParam("bizappnumber", number);
        parameter.setCustomParam("bizappname", name);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "deleteAllAPPCallBack"));
        view.showForm(parameter);
    }

    /** Deletes an app with its forms' unit relations and its favourites. */
    public static void deleteAppSource(String appId, String number, String pageId, String sessionId, String cloudId, IFormView view) {
        Store.delete("bos_devportal_bizapp", new Object[]{appId});
        Data.table("bos_devportal_unitrelform").removeIf(row -> appId.equals(String.valueOf(row.get("bizapp"))));
        Data.table("bos_devportal_shortcut").removeIf(row -> appId.equals(String.valueOf(row.get("bizapp"))));
    }
}
