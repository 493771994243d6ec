// Stand-in of the kd.bos platform: a field of the entity placed on a form.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {

    public String getFieldId() {
        return text("FieldId");
    }
}
