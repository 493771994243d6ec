// Stand-in of the kd.bos platform: entity types by name, or by entity id from the designer metadata (its
// items as properties; PictureField items as picture properties).
package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.PictureProp;
import kd.bos.host.Designs;
import kd.bos.metadata.dao.MetadataDao;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }

    @SuppressWarnings("unchecked")
    public static MainEntityType getDataEntityTypeById(String entityId) {
        MainEntityType type = new MainEntityType(MetadataDao.getNumberById(entityId));
        Map<String, Object> entity = Designs.entity(entityId);
        Object items = entity == null ? null : entity.get("Items");
        if (items instanceof List) {
            for (Map<String, Object> item : (List<Map<String, Object>>) items) {
                String key = (String) item.get("Key");
                type.getProperties().put(key, "PictureField".equals(item.get("_Type_")) ? new PictureProp(key) : new DynamicProperty(key));
            }
        }
        return type;
    }
}
