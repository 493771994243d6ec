// Stand-in of the kd.bos platform: SQL on the in-memory tables. A query of the form
// "select <column> from <table> where <column> = ?" reads the table's rows; a table's primary-key columns
// come from the data file's primaryKeys section (table -> columns).
package kd.bos.db;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.exception.KDException;
import kd.bos.host.Data;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DB {

    private static final Pattern SELECT = Pattern.compile("\\s*select\\s+(\\w+)\\s+from\\s+(\\w+)\\s+where\\s+(\\w+)\\s*=\\s*\\?\\s*",
            Pattern.CASE_INSENSITIVE);

    /**
     * The route is ignored, and only the one select form runs, on the in-memory rows; the platform
     * sends any SQL to the routed database.
     */
    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        Matcher m = SELECT.matcher(sql.getSql());
        if (!m.matches()) {
            throw new KDException("SQL not supported here: " + sql.getSql());
        }
        List<Object> values = new ArrayList<>();
        QFilter filter = new QFilter(m.group(3).toLowerCase(), "=", sql.getParams().get(0));
        for (Map<String, Object> row : Store.rows(m.group(2).toLowerCase(), new QFilter[]{filter})) {
            values.add(row.get(m.group(1).toLowerCase()));
        }
        try {
            return handler.handle(resultSet(values));
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    /** The rows of one column: next() and getString(1). */
    private static ResultSet resultSet(List<Object> values) {
        int[] row = {-1};
        // getString ignores its column, and other ResultSet methods throw SQLException, unlike a
        // JDBC result set.
        return (ResultSet) Proxy.newProxyInstance(DB.class.getClassLoader(), new Class<?>[]{ResultSet.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "next":
                    return ++row[0] < values.size();
                case "getString":
                    Object value = values.get(row[0]);
                    return value == null ? null : value.toString();
                case "close":
                    return null;
                default:
                    throw new SQLException("not supported here: " + method.getName());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static List<String> getPrimaryKeys(DBRoute route, String tableName) {
        Object keys = Data.section("primaryKeys").get(tableName);
        return keys instanceof List ? new ArrayList<>((List<String>) keys) : Collections.emptyList();
    }
}
