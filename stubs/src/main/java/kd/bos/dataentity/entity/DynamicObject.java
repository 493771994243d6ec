// Stand-in of the kd.bos platform: a data entity, a map of property values.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    /** The entity (table) this object belongs to. */
    public String getDataEntityTypeName() {
        return entityName;
    }

    /** The stored values, by property name. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** A property value; "a.b" follows a reference, "a_id" gives the id of reference a. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = get(name.substring(0, dot));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).get(name.substring(dot + 1));
            }
            return ref instanceof Map ? ((Map<?, ?>) ref).get(name.substring(dot + 1)) : null;
        }
        if (!values.containsKey(name) && name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        // An unknown name gives null in this stub, while the platform throws for a property that
        // its entity type does not define.
        return values.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? null : pk.toString();
        }
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value == null ? "" : value.toString());
    }

    public void set(String name, Object value) {
        // Any name is stored in this stub, while the platform's set throws for a property that the
        // entity type lacks.
        values.put(name, value);
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
