// Stand-in of the kd.bos platform: the runtime type of an entity (here: its table name and, when known,
// its properties).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType implements IDataEntityType {

    private final String name;

    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public MainEntityType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }
}
