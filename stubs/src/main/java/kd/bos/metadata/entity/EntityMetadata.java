// Stand-in of the kd.bos platform: an entity: its items from the designer map (the item without a parent
// is the main entity; *EntryEntity types are entries). createIndex links the items to their entries.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {

    private final List<EntityItem<?>> items = new ArrayList<>();

    private final Map<String, EntryEntity> entries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public EntityMetadata(Map<String, Object> entitymeta) {
        super(entitymeta);
        Object list = entitymeta.get("Items");
        if (list instanceof List) {
            for (Map<String, Object> item : (List<Map<String, Object>>) list) {
                String type = String.valueOf(item.get("_Type_"));
                items.add(item.get("ParentId") == null ? new MainEntity(item)
                        : type.endsWith("EntryEntity") ? new EntryEntity(item) : new EntityItem<>(item));
            }
        }
    }

    public MainEntity getRootEntity() {
        return items.stream().filter(i -> i instanceof MainEntity).map(i -> (MainEntity) i).findFirst().orElse(null);
    }

    public void createIndex() {
        entries.clear();
        items.stream().filter(i -> i instanceof EntryEntity).forEach(i -> {
            ((EntryEntity) i).getItems().clear();
            entries.put(i.getId(), (EntryEntity) i);
        });
        items.stream().filter(i -> entries.containsKey(i.getParentId())).forEach(i -> entries.get(i.getParentId()).getItems().add(i));
    }

    public EntryEntity getEntryById(String id) {
        return entries.get(id);
    }
}
