// Stand-in of the kd.bos platform: an item of an operation column, per row.
package kd.bos.form.operatecol;

public class OperationColItem {

    private String operationKey;

    private boolean visible = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
