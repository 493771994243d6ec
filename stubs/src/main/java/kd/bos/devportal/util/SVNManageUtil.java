// Stand-in of the kd.bos platform: the developer portal's SVN client. The login, check-in, management and
// diff steps are the platform's forms, opened under the callback ids the plug-in routes; a login kept in the
// session store (key AppUtils.getSessionKey) skips the login form. A check-in is recorded; its result comes
// from its arguments: an account in settings.svnReadOnlyUsers may not write, nothing chosen is an empty commit.
package kd.bos.devportal.util;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Data;
import kd.bos.host.Host;
import kd.bos.servicehelper.util.DevportalCommonUtil;
import kd.bos.session.SessionDAOFactory;

public class SVNManageUtil {

    private static void show(IFormView view, AbstractFormPlugin plugin, String formId, String callBackId, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        view.showForm(parameter);
    }

    private static String sessionOf(String sessionId) {
        return StringUtils.isBlank(sessionId) ? UUID.randomUUID().toString() : sessionId;
    }

    /** Checks an app in: the login first, unless one is kept for the session, then the check-in form. */
    public static void checkInApp(JSONObject arg, AbstractFormPlugin plugin) {
        String appId = arg.getString("bizappid");
        String sessionId = sessionOf(arg.getString("svnmsg"));
        IPageCache cache = plugin.getView().getPageCache();
        cache.put("bizappid", appId);
        cache.put("checkintype", "app");
        cache.put("jsessionid", sessionId);
        String login = SessionDAOFactory.getSessionDAO(sessionId)
                .getAttribute(AppUtils.getSessionKey(AppUtils.getSVNPathByAppId(appId), sessionId));
        if (StringUtils.isBlank(login)) {
            JSONObject params = new JSONObject();
            params.put("bizappid", appId);
            show(plugin.getView(), plugin, "bos_devp_svnlogin", "svnlogincallback", params);
            return;
        }
        JSONObject user = JSONObject.parseObject(login);
        cache.put("username", user.getString("username"));
        cache.put("password", user.getString("password"));
        svnLoginCallBackView(appId, "", "app", plugin.getView(), plugin);
    }

    /** After the login: the form choosing what to check in. */
    public static void svnLoginCallBackView(String appId, String pageId, String checkinType, IFormView view, AbstractFormPlugin plugin) {
        JSONObject params = new JSONObject();
        params.put("bizappid", appId);
        params.put("checkintype", checkinType);
        show(view, plugin, "bos_devp_svncheckin", "svncheckincallback", params);
    }

    /** Checks a cloud in through its base app: the login, then the plug-in opens the diff. */
    public static void checkinCloud(JSONObject arg, AbstractFormPlugin plugin, String baseAppId) {
        IPageCache cache = plugin.getView().getPageCache();
        cache.put("bizappid", baseAppId);
        cache.put("svnsessionid", sessionOf(arg.getString("svnsessionid")));
        cache.put("cloudid", arg.getString("bizcloudid"));
        cache.put("cloudnumber", arg.getString("bizcloudnumber"));
        JSONObject params = new JSONObject();
        params.put("bizappid", baseAppId);
        params.put("operatekey", arg.getString("operatekey"));
        show(plugin.getView(), plugin, "bos_devp_svnlogin", "svnlogincloudcallback", params);
    }

    /** SVN management of an app; with no repository type (svn or git) chosen yet, the choice comes first. */
    public static void svnManage(String appId, String appNumber, String sessionId, AbstractFormPlugin plugin) {
        JSONObject params = new JSONObject();
        params.put("bizappid", appId);
        params.put("bizappnumber", appNumber);
        params.put("svnmsg", sessionId);
        String type = DevportalCommonUtil.getCodeManageType();
        if ("svn".equals(type) || "git".equals(type)) {
            show(plugin.getView(), plugin, "bos_devp_svnmanage", "svnmanagecallback", params);
        } else {
            show(plugin.getView(), plugin, "bos_devp_codemanagetype", "codemanagecallback", params);
        }
    }

    public static JSONObject checkIn(String appId, String type, String svnPath, String localPath, String userName,
            String password, String annotation, boolean checkInApp, List<String> pageIds, List<String> scriptIds,
            Map<String, String> pageUnits) {
        JSONObject result = new JSONObject();
        if (Data.listed("svnReadOnlyUsers", userName)) {
            result.put("ERROR", "svn: E170001: Authentication required for " + svnPath);
        } else if (!checkInApp && (pageIds == null || pageIds.isEmpty()) && (scriptIds == null || scriptIds.isEmpty())) {
            result.put("EMPTY COMMIT", svnPath);
        } else {
            result.put("SUCCESS", svnPath);
        }
        Host.print(null, "svn commit " + type + " " + appId + " to " + svnPath + " by " + userName + " \"" + annotation
                + "\" pages=" + pageIds + " scripts=" + scriptIds + ": " + result.keySet());
        return result;
    }
}
