// Stand-in of the kd.bos platform: the DCS (metadata version service) part of a designer page. DCS mode
// follows the installation (settings.dcsEnable; page cache dcsMode, the DCS buttons shown only then).
// Check-in, check-out (pull or push) and the DCS login are forms of the platform, shown with their
// callbacks; their data comes from the user. The login form keeps a successful login as the installation's
// DCS login (settings.dcsLogin); a check-in, pull or push is recorded in table dcs_log with the page and the
// form's data.
package kd.bos.designer.dcs.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Data;

public class DCSFormDesignerPluginProxy {

    private final AbstractFormPlugin plugin;

    private DCSFormDesignerPluginProxy(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    public static DCSFormDesignerPluginProxy proxy(AbstractFormPlugin plugin) {
        return new DCSFormDesignerPluginProxy(plugin);
    }

    public void dcsModeInit(boolean designer) {
        boolean dcsMode = DCSApiHandleUtil.checkDcsEnable();
        plugin.getPageCache().put("dcsMode", String.valueOf(dcsMode));
        plugin.getView().setVisible(dcsMode, "dcscheckin", "dcscheckout");
    }

    /** Whether a save may go to DCS: outside DCS mode, or with a DCS login. */
    public boolean checkBeforeSave() {
        return !"true".equals(plugin.getPageCache().get("dcsMode")) || DCSApiHandleUtil.getLoginInfo() != null;
    }

    public void showCheckIn() {
        show("bos_devp_dcscheckin", "dcsCheckInCallback");
    }

    public void checkOut() {
        show("bos_devp_dcscheckout", "pushPullSelectCallback");
    }

    /** Shows a DCS form for this page, or first the DCS login. */
    private void show(String formId, String callBack) {
        if (DCSApiHandleUtil.getLoginInfoOrShow(plugin) == null) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", plugin.getPageCache().get("id"));
        parameter.setCustomParam("number", plugin.getPageCache().get("number"));
        parameter.setCloseCallBack(new CloseCallBack(plugin, callBack));
        plugin.getView().showForm(parameter);
    }

    public void handleDcsGitLoginCallback(ClosedCallBackEvent e) {
        if (e.getReturnData() instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) e.getReturnData()).get("success"))) {
            plugin.getView().showSuccessNotification("DCS登录成功。");
        }
    }

    public void handleDcsCheckInCallback(ClosedCallBackEvent e) {
        record("checkin", e, "签入成功。");
    }

    /** Records a DCS operation on this page with the data its form returned, and tells the user. */
    private void record(String operation, ClosedCallBackEvent e, String message) {
        if (e.getReturnData() != null) {
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("operation", operation);
            log.put("id", plugin.getPageCache().get("id"));
            log.put("number", plugin.getPageCache().get("number"));
            log.put("data", e.getReturnData());
            Data.table("dcs_log").add(log);
            plugin.getView().showSuccessNotification(message);
        }
    }

    /** The user chose pull or push ({action: pull|push}): its DCS form is shown. */
    public void handPullPushSelectCallback(ClosedCallBackEvent e) {
        Object action = e.getReturnData() instanceof Map ? ((Map<?, ?>) e.getReturnData()).get("action") : null;
        if ("pull".equals(action)) {
            show("bos_devp_dcspull", "dcsPullCallback");
        } else if ("push".equals(action)) {
            show("bos_devp_dcspush", "dcsPushCallback");
        }
    }

    public void handPullCallback(ClosedCallBackEvent e) {
        record("pull", e, "拉取成功。");
    }

    public void handPushCallback(ClosedCallBackEvent e) {
        record("push", e, "推送成功。");
    }
}
