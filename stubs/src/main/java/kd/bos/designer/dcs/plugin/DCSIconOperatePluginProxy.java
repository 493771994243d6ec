// Stand-in of the kd.bos platform: the DCS operations of a plug-in. They need the DCS login (settings.dcsLogin);
// without it the login form is shown, and the login it returns becomes the DCS login. Operations are recorded.
package kd.bos.designer.dcs.plugin;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Data;
import kd.bos.host.Host;

public class DCSIconOperatePluginProxy {

    private final AbstractFormPlugin plugin;

    private DCSIconOperatePluginProxy(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    public static DCSIconOperatePluginProxy proxy(AbstractFormPlugin plugin) {
        return new DCSIconOperatePluginProxy(plugin);
    }

    public void formIconOperate(JSONObject arg) {
        if (DCSApiHandleUtil.getLoginInfoOrShow(plugin) == null) {
            return;
        }
        Host.print(plugin.getView(), "dcs " + arg.getString("dcsoperatekey") + " " + arg.getString("id"));
    }

    public void handleDCSGitLoginCallback(ClosedCallBackEvent e) {
        if (e.getReturnData() instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) e.getReturnData()).get("success"))) {
            Data.settings().put("dcsLogin", e.getReturnData());
            Host.print(plugin.getView(), "dcs login " + ((Map<?, ?>) e.getReturnData()).get("gitEmail"));
        }
    }

    public void loadDcsProjectInfo() {
        Host.print(plugin.getView(), "dcs project info loaded");
    }
}
