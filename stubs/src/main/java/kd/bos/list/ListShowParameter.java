// Stand-in of the kd.bos platform: what a list (or a lookup list) is opened with; the list form is bos_list
// (its style and single or multiple selection are not played by the console).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;

    private boolean lookUp;

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setF7Style(int f7Style) {
    }

    public void setMultiSelect(boolean multiSelect) {
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
