// Stand-in of the kd.bos platform: a join of two data sets being set up: keys, selected fields, then finish.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JoinDataSet {

    private final DataSet left;

    private final DataSet right;

    private final JoinType type;

    private String leftKey;

    private String rightKey;

    private String[] leftFields;

    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftKey = leftField;
        this.rightKey = rightField;
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    /** Each left row with each right row of an equal key; a LEFT join keeps an unmatched left row, its right fields null. */
    public DataSet finish() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : left.getRows()) {
            boolean matched = false;
            for (Map<String, Object> r : right.getRows()) {
                if (DataSet.text(l.get(leftKey)) != null && Objects.equals(DataSet.text(l.get(leftKey)), DataSet.text(r.get(rightKey)))) {
                    rows.add(row(l, r));
                    matched = true;
                }
            }
            if (!matched && type == JoinType.LEFT) {
                rows.add(row(l, new LinkedHashMap<>()));
            }
        }
        return new DataSet(rows);
    }

    private Map<String, Object> row(Map<String, Object> l, Map<String, Object> r) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : leftFields) {
            row.put(field, l.get(field));
        }
        for (String field : rightFields) {
            row.put(field, r.get(field));
        }
        return row;
    }
}
