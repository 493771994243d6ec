// Stand-in of the kd.bos platform: a query result held in memory, rows of field -> value.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Map<String, Object>> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    /** Sorted by "field [asc|desc]" terms; one string may hold several, comma-separated. A null sorts first. */
    public DataSet orderBy(String[] terms) {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String term : String.join(",", terms).split(",")) {
            String[] words = term.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Comparator<Map<String, Object>> byField = Comparator.comparing(row -> text(row.get(words[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(sorted);
    }

    static String text(Object value) {
        return value == null ? null : value.toString().trim();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).iterator();
    }

    /**
     * Close does nothing in this stub, as the rows stay in memory, unlike the platform's data set,
     * which frees its query resources when closed.
     */
    @Override
    public void close() {
    }
}
