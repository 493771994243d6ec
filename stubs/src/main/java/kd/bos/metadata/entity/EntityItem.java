// Stand-in of the kd.bos platform: an item of an entity (a field, an entry, the main entity), with the
// properties of its designer map.
package kd.bos.metadata.entity;

import java.util.Map;

public class EntityItem<T> {

    private final Map<String, Object> props;

    public EntityItem(Map<String, Object> props) {
        this.props = props;
    }

    protected String text(String key) {
        Object value = props.get(key);
        return value == null ? null : value.toString();
    }

    public String getId() {
        return text("Id");
    }

    public String getKey() {
        return text("Key");
    }

    public String getParentId() {
        return text("ParentId");
    }
}
