// Stand-in of the kd.bos platform: a metadata object, read from its designer metadata map.
package kd.bos.metadata;

import java.util.Map;

public abstract class AbstractMetadata {

    private final Map<String, Object> meta;

    protected AbstractMetadata(Map<String, Object> meta) {
        this.meta = meta;
    }

    /** A value of the designer metadata map. */
    public Object get(String key) {
        return meta.get(key);
    }

    public String getIsv() {
        return (String) get("Isv");
    }

    public String getName() {
        return (String) get("Name");
    }

    public String getKey() {
        return (String) get("Key");
    }
}
