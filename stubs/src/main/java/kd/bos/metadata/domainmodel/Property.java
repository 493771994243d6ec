// Stand-in of the kd.bos platform: a property of an element type, with its hide rule.
package kd.bos.metadata.domainmodel;

import java.util.Map;

public class Property {

    private final Map<String, Object> definition;

    public Property(Map<String, Object> definition) {
        this.definition = definition;
    }

    public String getPropertyName() {
        return (String) definition.get("name");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getHide() {
        return (Map<String, Object>) definition.get("hide");
    }
}
