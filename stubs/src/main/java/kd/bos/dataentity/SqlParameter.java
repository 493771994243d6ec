// Stand-in of the kd.bos platform: a named parameter of a SQL text; the console uses only its value.
package kd.bos.dataentity;

public class SqlParameter {

    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
