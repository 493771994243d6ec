// Stand-in of the kd.bos platform: bill types (table bos_billtype); moving a form's bill types to its new
// number.
package kd.bos.servicehelper.billtype;

import java.util.Map;

import kd.bos.host.Data;

public class BillTypeServiceHelper {

    public static void updateBillTypeFormId(String newFormId, String oldFormId) {
        for (Map<String, Object> billType : Data.table("bos_billtype")) {
            if (oldFormId != null && oldFormId.equals(billType.get("billformid"))) {
                billType.put("billformid", newFormId);
            }
        }
    }
}
