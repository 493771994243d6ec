// Stand-in of the kd.bos platform: queries on the in-memory store.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entityName, Object pk) {
        return Store.row(entityName, pk) != null;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.rows(entityName, filters).isEmpty();
    }

    /** The first row that meets the filters, with the selected fields as plain values. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> rows = Store.rows(entityName, filters);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject object = new DynamicObject(entityName);
        for (String field : selectFields.split(",")) {
            object.set(field.trim(), rows.get(0).get(field.trim()));
        }
        return object;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters, orderBy, 0, -1);
    }

    /** The rows that meet the filters, with the selected fields as plain values. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        for (Map<String, Object> row : Store.rows(entityName, filters)) {
            DynamicObject object = new DynamicObject(entityName);
            for (String field : selectFields.split(",")) {
                object.set(field.trim(), row.get(field.trim()));
            }
            objects.add(object);
        }
        return objects;
    }
}
