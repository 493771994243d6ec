// Stand-in of the kd.bos platform: a query condition, evaluated on the in-memory tables. Values compare as
// trimmed text, so a user id saved as text matches the same id filtered as a number.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Whether a table row meets the condition. */
    public boolean match(Map<String, Object> row) {
        String actual = text(row.get(property));
        switch (cp) {
            case "=":
                return actual.equals(text(value));
            case "!=":
                return !actual.equals(text(value));
            case "in":
                return values().stream().anyMatch(v -> actual.equals(text(v)));
            case "not in":
                return values().stream().noneMatch(v -> actual.equals(text(v)));
            default:
                throw new IllegalArgumentException("operator not supported here: " + cp);
        }
    }

    /** Whether a row meets every filter; null or empty filters take every row. */
    public static boolean matchAll(QFilter[] filters, Map<String, Object> row) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.match(row));
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    private static String text(Object value) {
        if (value instanceof Map) {
            value = ((Map<?, ?>) value).get("id");
        }
        return value == null ? "" : value.toString().trim();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
