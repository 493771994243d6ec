// Stand-in of the kd.bos platform: a row of a data set; the getters convert the stored value.
package kd.bos.algo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String field) {
        return DataSet.text(values.get(field));
    }

    /** A date, or text in the data file's form yyyy-MM-dd HH:mm:ss. */
    public Date getDate(String field) {
        Object value = values.get(field);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date in " + field + ": " + value);
        }
    }

    /** true for true, "true" or "1"; null is false. */
    public Boolean getBoolean(String field) {
        String text = getString(field);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
