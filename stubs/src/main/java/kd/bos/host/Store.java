// Stand-in of the kd.bos platform: the one store behind the data service helpers, over Data's tables.
// Reference fields (Data.refTable) hold the referenced row's id and load as a nested DynamicObject.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

public final class Store {

    private Store() {
    }

    /** The row of a table with that primary key, or null. */
    public static Map<String, Object> row(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        for (Map<String, Object> row : Data.table(entity)) {
            if (Objects.equals(String.valueOf(row.get("id")), pk.toString())) {
                return row;
            }
        }
        return null;
    }

    /** The rows that meet the filters. */
    public static List<Map<String, Object>> rows(String entity, QFilter[] filters) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : Data.table(entity)) {
            if (QFilter.matchAll(filters, row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A row as a data entity, reference fields loaded as nested objects. */
    public static DynamicObject load(String entity, Object pk) {
        Map<String, Object> row = row(entity, pk);
        return row == null ? null : toObject(entity, row, 2);
    }

    public static DynamicObject toObject(String entity, Map<String, Object> row, int depth) {
        DynamicObject object = new DynamicObject(entity);
        row.forEach((field, value) -> {
            String ref = Data.refTable(entity, field);
            if (ref != null && depth > 0 && value != null && !value.toString().isEmpty()) {
                DynamicObject target = row(ref, value) == null ? null : toObject(ref, row(ref, value), depth - 1);
                if (target == null) {
                    target = new DynamicObject(ref);
                    target.set("id", value);
                }
                object.set(field, target);
            } else {
                object.set(field, value);
            }
        });
        return object;
    }

    /** Saves data entities: a blank id gets a new one; a row with the same id is replaced. */
    public static void save(DynamicObject object) {
        if (object.getPkValue() == null || object.getPkValue().toString().isEmpty()) {
            object.set("id", Data.newId());
        }
        Map<String, Object> row = new LinkedHashMap<>();
        object.getValues().forEach((field, value) -> {
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof ILocaleString) {
                value = ((ILocaleString) value).getLocaleValue();
            }
            row.put(field, value);
        });
        String entity = object.getDataEntityTypeName();
        Map<String, Object> old = row(entity, object.getPkValue());
        List<Map<String, Object>> table = Data.table(entity);
        if (old == null) {
            table.add(row);
        } else {
            table.set(table.indexOf(old), row);
        }
    }

    public static void delete(String entity, Object[] pks) {
        for (Object pk : pks) {
            Iterator<Map<String, Object>> it = Data.table(entity).iterator();
            while (it.hasNext()) {
                if (Objects.equals(String.valueOf(it.next().get("id")), String.valueOf(pk))) {
                    it.remove();
                }
            }
        }
    }
}
