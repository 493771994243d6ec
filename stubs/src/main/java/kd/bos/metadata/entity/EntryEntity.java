// Stand-in of the kd.bos platform: an entry (or sub-entry) of an entity, with its items once the
// metadata's index is built.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntryEntity extends EntityItem<EntryEntity> {

    private final List<EntityItem<?>> items = new ArrayList<>();

    public EntryEntity(Map<String, Object> props) {
        super(props);
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
