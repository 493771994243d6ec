// Stand-in of the kd.bos platform: the plug-in (by class name) and action told when a shown form closes.
package kd.bos.form;

public class CloseCallBack {

    private final String className;

    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.className = plugin.getClass().getName();
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
