// Stand-in of the kd.bos platform: deletes rows of the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.Store;

public class DeleteServiceHelper {

    public static void delete(IDataEntityType type, Object[] pks) {
        Store.delete(type.getName(), pks);
    }
}
