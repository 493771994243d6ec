// Stand-in of the kd.bos platform: a category of element types (fields, entries, ...).
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Category {

    private final Map<String, Object> definition;

    private final List<ElementType> elementTypes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public Category(Map<String, Object> definition) {
        this.definition = definition;
        Object list = definition.get("elementTypes");
        if (list instanceof List) {
            ((List<Map<String, Object>>) list).forEach(e -> elementTypes.add(new ElementType(e)));
        }
    }

    public boolean isVisible() {
        return !Boolean.FALSE.equals(definition.get("visible"));
    }

    public String getBaseType() {
        return (String) definition.get("baseType");
    }

    public List<ElementType> getElementTypes() {
        return elementTypes;
    }
}
