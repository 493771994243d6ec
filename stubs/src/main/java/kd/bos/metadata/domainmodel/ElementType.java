// Stand-in of the kd.bos platform: an element type of the designer (a field type, ...).
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ElementType {

    private final Map<String, Object> definition;

    private final List<Property> properties = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public ElementType(Map<String, Object> definition) {
        this.definition = definition;
        Object list = definition.get("properties");
        if (list instanceof List) {
            ((List<Map<String, Object>>) list).forEach(p -> properties.add(new Property(p)));
        }
    }

    public String getId() {
        return (String) definition.get("id");
    }

    public LocaleString getName() {
        return new LocaleString((String) definition.get("name"));
    }

    public int getCreateType() {
        Object type = definition.get("createType");
        return type instanceof Number ? ((Number) type).intValue() : 0;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
