// Stand-in of the kd.bos platform: one changed value.
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final Object oldValue;

    private final Object newValue;

    public ChangeData(Object oldValue, Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
