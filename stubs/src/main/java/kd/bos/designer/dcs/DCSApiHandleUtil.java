// Stand-in of the kd.bos platform: the DCS (metadata version service) client. Whether DCS is on, the login,
// the forms that differ and the version comparison come from the settings (dcsEnable, dcsLogin,
// dcsDiffForms by app id, dcsVersions by app number); the DCS projects linked to the tenant from settings.dcsProjects.
package kd.bos.designer.dcs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Data;
import kd.bos.openapi.common.result.CustomApiResult;

public class DCSApiHandleUtil {

    public static boolean checkDcsEnable() {
        return Data.flag("dcsEnable");
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getLoginInfo() {
        Object login = Data.setting("dcsLogin");
        return login instanceof Map ? (Map<String, Object>) login : null;
    }

    /** The DCS login, or null after showing the DCS GitLab login to the user. */
    public static Map<String, Object> getLoginInfoOrShow(AbstractFormPlugin plugin) {
        Map<String, Object> login = getLoginInfo();
        if (login == null) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devp_dcsgitlogin");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(plugin, "dcsGitLoginCallback"));
            plugin.getView().showForm(parameter);
        }
        return login;
    }

    /** The DCS projects linked to this tenant: maps with number and name. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getLinkedProjects() {
        Object projects = Data.setting("dcsProjects");
        return projects instanceof List ? (List<Map<String, Object>>) projects : new ArrayList<>();
    }

    public static Set<String> loadDcsDiffFormNumberByBizAppId(String bizAppId) {
        Object numbers = ofApp("dcsDiffForms", bizAppId);
        Set<String> set = new HashSet<>();
        if (numbers instanceof Collection) {
            ((Collection<?>) numbers).forEach(n -> set.add(String.valueOf(n)));
        }
        return set;
    }

    @SuppressWarnings("unchecked")
    public static CustomApiResult<List<Map<String, Object>>> checkMetaVersion(String appNumber, Object formNumbers,
            String cloudNumber, String scope) {
        Object versions = ofApp("dcsVersions", appNumber);
        return new CustomApiResult<>(versions instanceof List ? (List<Map<String, Object>>) versions : new ArrayList<>());
    }

    /** The entry of an app in a setting that maps apps to their answers. */
    private static Object ofApp(String setting, String app) {
        Object byApp = Data.setting(setting);
        return byApp instanceof Map ? ((Map<?, ?>) byApp).get(app) : null;
    }
}
