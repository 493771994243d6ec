// Stand-in of the kd.bos platform: a designer control: its property editors (listeners told when a
// property's button is clicked or a value's alias is wanted) and the errors it marks on elements.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.events.PropertyButtonClickListener;

public class FormDesigner extends Control {

    private final List<PropertyButtonClickListener> propertyListeners = new ArrayList<>();

    public void addPropertyButtonClickListener(PropertyButtonClickListener listener) {
        propertyListeners.add(listener);
    }

    public List<PropertyButtonClickListener> getPropertyButtonClickListeners() {
        return propertyListeners;
    }

    public void showErrors(List<Map<String, Object>> errors) {
        print("designer errors " + SerializationUtils.toJsonString(errors));
    }
}
