// Stand-in of the kd.bos platform: a form layout: its elements (element 0 the root) and its entity.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata extends AbstractMetadata {

    private final List<ControlAp<?>> items = new ArrayList<>();

    private EntityMetadata entityMetadata;

    @SuppressWarnings("unchecked")
    public FormMetadata(Map<String, Object> formmeta) {
        super(formmeta);
        Object list = formmeta.get("Items");
        if (list instanceof List) {
            ((List<Map<String, Object>>) list).forEach(item -> items.add(ControlAp.create(item)));
        }
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public FormAp getRootAp() {
        return !items.isEmpty() && items.get(0) instanceof FormAp ? (FormAp) items.get(0) : null;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }
}
