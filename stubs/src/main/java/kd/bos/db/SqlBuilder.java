// Stand-in of the kd.bos platform: a SQL text built in parts, with its parameters in order.
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();

    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... parameters) {
        sql.append(text);
        for (Object parameter : parameters) {
            params.add(parameter instanceof SqlParameter ? ((SqlParameter) parameter).getValue() : parameter);
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getParams() {
        return params;
    }
}
