// Stand-in of the kd.bos platform: designer content (formmeta, entitymeta) to a FormMetadata with its
// EntityMetadata.
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class FormMetadataConverter extends MetadataConverter {

    @Override
    @SuppressWarnings("unchecked")
    public AbstractMetadata convertTo(Map<String, Object> content) {
        FormMetadata meta = new FormMetadata((Map<String, Object>) content.get("formmeta"));
        Object entitymeta = content.get("entitymeta");
        if (entitymeta instanceof Map) {
            meta.setEntityMetadata(new EntityMetadata((Map<String, Object>) entitymeta));
        }
        return meta;
    }
}
