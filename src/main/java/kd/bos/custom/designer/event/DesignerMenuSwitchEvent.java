/*
 * The event a custom menu page of the designer gets before it loses the focus to another navigation
 * entry. The page may cancel the switch with a message; the designer then shows the message and keeps
 * the focus on the page. A cancel without a message lets the switch go on.
 */
package kd.bos.custom.designer.event;

/**
 * 设计器菜单切换事件
 */
public class DesignerMenuSwitchEvent {

    private boolean cancel;

    private String cancelMsg;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMsg() {
        return cancelMsg;
    }

    public void setCancelMsg(String cancelMsg) {
        this.cancelMsg = cancelMsg;
    }
}
