// Stand-in of the kd.bos platform: a drop-down column of a list.
package kd.bos.metadata.list;

import kd.bos.metadata.form.ControlAp;

public class ComboListColumnAp extends ControlAp<ComboListColumnAp> {

    public String getListFieldId() {
        return text("ListFieldId");
    }
}
