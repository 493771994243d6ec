// Stand-in of the kd.bos platform: a column of a list.
package kd.bos.metadata.list;

import kd.bos.metadata.form.ControlAp;

public class ListColumnAp extends ControlAp<ListColumnAp> {

    public String getListFieldId() {
        return text("ListFieldId");
    }
}
