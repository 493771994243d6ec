// Stand-in of the kd.bos platform: the developer portal's Git client (older flow). Its steps are the
// platform's forms and confirm boxes, opened under the ids the plug-in routes: the confirm (gitOperateCallBack,
// with page cache gitinfo), the login (callback_app_git_login for an app check-in, gitlogincallback otherwise),
// the app check-in choice (callback_app_git_check_in) and, once page cache commitParams is written, the commit
// (gitcommitcallback). Other operations, and the push, are recorded. An app check-in names its app in page
// cache bizappid; a push takes the files of the app's working copy (GitOperateUtil.getPath).
package kd.bos.devportal.business.hosting;

import java.io.File;

import org.apache.commons.io.FileUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.servicehelper.util.GitOperateUtil;

public class GitOperationUtil {

    private static void show(AbstractFormPlugin plugin, String formId, String callBackId, JSONObject params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        plugin.getView().showForm(parameter);
    }

    private static JSONObject operation(String key, String id, String type, String sessionId) {
        JSONObject info = new JSONObject();
        info.put("gitoperatekey", key);
        info.put("gitoperateid", id);
        info.put("gitoperatetype", type);
        info.put("gitmsg", sessionId);
        return info;
    }

    public static void gitConfirmOperate(String id, String type, String key, String sessionId, AbstractFormPlugin plugin) {
        JSONObject info = new JSONObject();
        info.put("gitoperateid", id);
        info.put("gitoperatetype", type);
        info.put("gitoperatekey", key);
        info.put("gitoperatesessionid", sessionId);
        plugin.getView().getPageCache().put("gitinfo", info.toJSONString());
        plugin.getView().showConfirm("确定执行git " + key + "吗？", MessageBoxOptions.YesNo,
                new ConfirmCallBackListener("gitOperateCallBack"));
    }

    public static void beforeGitOperate(String key, String id, String type, String sessionId, AbstractFormPlugin plugin) {
        IPageCache cache = plugin.getView().getPageCache();
        String commitParams = cache.get("commitParams");
        if (StringUtils.isNotBlank(commitParams)) {
            cache.remove("commitParams");
            JSONObject params = operation(key, id, type, sessionId);
            params.put("commitParams", commitParams);
            show(plugin, "bos_devp_gitcommit", "gitcommitcallback", params);
        } else if ("app".equals(type) && "commit".equals(key)) {
            JSONObject params = new JSONObject();
            params.put("bizappid", id);
            params.put("gitmsg", sessionId);
            show(plugin, "bos_devp_gitlogin", "callback_app_git_login", params);
        } else {
            show(plugin, "bos_devp_gitlogin", "gitlogincallback", operation(key, id, type, sessionId));
        }
    }

    public static void commitByApp(String appId, String gitUrl, String repository, String branch, String rootPath,
            String sessionId, AbstractFormPlugin plugin, String userName, String password) {
        plugin.getView().getPageCache().put("bizappid", appId);
        JSONObject params = operation("commit", appId, "app", sessionId);
        params.put("bizappid", appId);
        params.put("type", "app");
        show(plugin, "bos_devp_gitcheckin", "callback_app_git_check_in", params);
    }

    public static void gitOperate(String appId, String gitUrl, String repository, String branch, String rootPath,
            String personalRepository, String userName, String password, String key, String id, String type,
            AbstractFormPlugin plugin) {
        if ("commit".equals(key)) {
            show(plugin, "bos_devp_gitcommit", "gitcommitcallback", operation(key, id, type, null));
        } else {
            Host.print(plugin.getView(), "git " + key + " " + type + " " + id + " on " + gitUrl + " by " + userName);
        }
    }

    public static boolean beforePush(JSONArray files, String gitUrl, String personalRepository, String branch,
            String rootPath, String id, String type, AbstractFormPlugin plugin, String userName, String password) {
        String path = GitOperateUtil.getPath(id);
        File root = path == null ? null : new File(path);
        if (root != null && root.isDirectory()) {
            for (File file : FileUtils.listFiles(root, null, true)) {
                files.add(root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
            }
        }
        Host.print(plugin.getView(), "git prepare push " + type + " " + id + " on " + gitUrl + ": " + files.size() + " files");
        return !files.isEmpty();
    }

    public static void push(String appId, String gitUrl, String repository, String branch, String rootPath,
            String personalRepository, String projectUrl, String userName, String password, String type,
            AbstractFormPlugin plugin, JSONArray files) {
        Host.print(plugin.getView(), "git push " + type + " " + appId + " to " + gitUrl + " " + branch + " by " + userName
                + " " + files);
    }
}
