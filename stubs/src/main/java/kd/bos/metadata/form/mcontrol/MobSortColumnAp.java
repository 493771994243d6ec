// Stand-in of the kd.bos platform: a sort column of a mobile list.
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

public class MobSortColumnAp extends ControlAp<MobSortColumnAp> {

    public String getFieldName() {
        return text("FieldName");
    }
}
