// Stand-in of the kd.bos platform: the DCS operations of a plug-in. They need the DCS login (settings.dcsLogin);
// without it the login form is shown, which keeps the login it makes. Operations are recorded; the project
// info is the page's project cards (entryentity1), one per DCS project linked.
package kd.bos.designer.dcs.plugin;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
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
            Host.print(plugin.getView(), "dcs login " + ((Map<?, ?>) e.getReturnData()).get("gitEmail"));
        }
    }

    public void loadDcsProjectInfo() {
        IDataModel model = plugin.getModel();
        model.deleteEntryData("entryentity1");
        if (DCSApiHandleUtil.checkDcsEnable()) {
            for (Map<String, Object> project : DCSApiHandleUtil.getLinkedProjects()) {
                model.setValue("projectnumber", project.get("number"), model.createNewEntryRow("entryentity1"));
            }
        }
        plugin.getView().updateView("entryentity1");
    }
}
