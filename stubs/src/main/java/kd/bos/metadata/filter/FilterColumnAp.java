// Stand-in of the kd.bos platform: a column of a list's filter.
package kd.bos.metadata.filter;

import kd.bos.metadata.form.ControlAp;

public class FilterColumnAp extends ControlAp<FilterColumnAp> {

    public String getFieldName() {
        return text("FieldName");
    }
}
