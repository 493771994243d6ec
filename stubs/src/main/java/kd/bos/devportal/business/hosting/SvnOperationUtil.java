// Stand-in of the kd.bos platform: an SVN operation (update, revert) on an app: recorded, then its progress
// form is shown; it closes under synchronizedcallback with the local paths to clean up.
package kd.bos.devportal.business.hosting;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;

public class SvnOperationUtil {

    public static void beforeSvnOperate(String operateKey, String id, String type, String sessionId, boolean silent,
            AbstractFormPlugin plugin) {
        Host.print(plugin.getView(), "svn " + operateKey + " " + type + " " + id);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_svnoperate");
        parameter.setCustomParam("svnoperatekey", operateKey);
        parameter.setCustomParam("bizappid", id);
        parameter.setCustomParam("svnmsg", sessionId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "synchronizedcallback"));
        plugin.getView().showForm(parameter);
    }
}
