// Stand-in of the kd.bos platform: how this installation creates the database fields of new entity
// fields (settings.fieldCreateWay).
package kd.bos.devportal.common;

import kd.bos.host.Data;

public class FieldsType {

    public static String getFieldCreateWay() {
        return Data.text("fieldCreateWay");
    }
}
