// Stand-in of the kd.bos platform: loads and deletes data entities in the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    /**
     * selectProperties is ignored here, so every stored field comes back, while the platform loads
     * only the listed properties.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return Store.load(entityName, pk);
    }

    /**
     * Reads the store directly, with no cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return Store.load(entityName, pk);
    }

    /** The rows that meet the filters, by primary key. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        Store.rows(entityName, filters).forEach(row -> objects.put(row.get("id"), Store.toObject(entityName, row, 2)));
        return objects;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        Store.delete(type.getName(), pks);
    }
}
