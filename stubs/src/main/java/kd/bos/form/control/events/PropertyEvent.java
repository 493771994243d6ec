// Stand-in of the kd.bos platform: an event on a property of a designer element.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class PropertyEvent extends EventObject {

    private final String itemId;

    private final String metaType;

    private final String propertName;

    private final Map<String, Object> param;

    public PropertyEvent(Object source, String itemId, String metaType, String propertName, Map<String, Object> param) {
        super(source);
        this.itemId = itemId;
        this.metaType = metaType;
        this.propertName = propertName;
        this.param = param;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMetaType() {
        return metaType;
    }

    public String getPropertName() {
        return propertName;
    }

    public Map<String, Object> getParam() {
        return param;
    }
}
