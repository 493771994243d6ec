// Stand-in of the kd.bos platform: the Git operations of a plug-in, by method name; every call is recorded.
// With the new Git flow (settings.newGit) each operation is a platform form closing under the plug-in's
// callback id (a pull meets conflicts when settings.gitPullConflict is on); otherwise the older flow of
// GitOperationUtil runs.
package kd.bos.devportal.git.proxy;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.devportal.business.hosting.GitOperationUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Data;
import kd.bos.host.Host;
import kd.bos.servicehelper.util.DevportalCommonUtil;

public class GitAppPluginProxy {

    private final AbstractFormPlugin plugin;

    private GitAppPluginProxy(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    public static GitAppPluginProxy getProxy(AbstractFormPlugin plugin) {
        return new GitAppPluginProxy(plugin);
    }

    private void show(String formId, String callBackId, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (callBackId != null) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        }
        plugin.getView().showForm(parameter);
    }

    public Object invoke(String method, Object[] args) {
        Object arg = args.length == 0 ? null : args[0];
        Object data = arg instanceof ClosedCallBackEvent ? ((ClosedCallBackEvent) arg).getReturnData() : arg;
        Host.print(plugin.getView(), "git " + method + " " + SerializationUtils.toJsonString(data));
        JSONObject json = data instanceof Map ? new JSONObject((Map<String, Object>) data) : new JSONObject();
        switch (method) {
            case "gitOperate":
                operate(json);
                break;
            case "gitManagerNew":
                show("bos_devp_gitmanagenew", null, json);
                break;
            case "gitCommitNewCallBack":
                if (Boolean.TRUE.equals(json.getBoolean("commitandpush"))) {
                    plugin.getView().showConfirm("提交成功，是否推送？", MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener("gitCommitAndPushConfirmBack"));
                }
                break;
            case "gitCommitAndPushConfirmBack":
                show("bos_devp_gitpushnew", "gitPushNewCallBack", new JSONObject());
                break;
            default:
                break;
        }
        return null;
    }

    private void operate(JSONObject arg) {
        String key = arg.getString("gitoperatekey");
        if (!DevportalCommonUtil.isEnableNewGit()) {
            GitOperationUtil.beforeGitOperate(key, arg.getString("bizappid"), arg.getString("type"), arg.getString("gitmsg"), plugin);
            return;
        }
        switch (key) {
            case "commit":
                show("bos_devp_gitcommitnew", "gitCommitNewCallBack", arg);
                break;
            case "push":
                show("bos_devp_gitpushnew", "gitPushNewCallBack", arg);
                break;
            case "revert":
                show("bos_devp_gitrestore", "gitRestoreCallBack", arg);
                break;
            case "pull":
                if (Data.flag("gitPullConflict")) {
                    show("bos_devp_gitconflict", "gitPullConflictCallBack", arg);
                } else {
                    show("bos_devp_gitpull", "gitPullUpdateMetaCallBack", arg);
                }
                break;
            default:
                show("bos_devp_gitlog", null, arg);
                break;
        }
    }
}
