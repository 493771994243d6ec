// Stand-in of the kd.bos platform: the ORM's queries, over the in-memory tables.
package kd.bos.orm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** The selected fields of the rows that meet the filters, ordered, from row start on, at most limit rows (-1: all). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
            int start, int limit) {
        List<Map<String, Object>> rows = Store.rows(entityName, filters).stream().map(row -> {
            Map<String, Object> selected = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                selected.put(field.trim(), row.get(field.trim()));
            }
            return selected;
        }).collect(Collectors.toList());
        DataSet ordered = new DataSet(rows).orderBy(new String[]{orderBy});
        List<Map<String, Object>> page = ordered.getRows().stream().skip(start).limit(limit < 0 ? Long.MAX_VALUE : limit)
                .collect(Collectors.toList());
        return new DataSet(page);
    }
}
