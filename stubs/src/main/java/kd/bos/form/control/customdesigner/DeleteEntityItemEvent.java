// Stand-in of the kd.bos platform: the custom designer asks to delete an entity item.
package kd.bos.form.control.customdesigner;

import java.util.EventObject;

public class DeleteEntityItemEvent extends EventObject {

    private final String itemId;

    private final String key;

    private final boolean entry;

    public DeleteEntityItemEvent(Object source, String itemId, String key, boolean entry) {
        super(source);
        this.itemId = itemId;
        this.key = key;
        this.entry = entry;
    }

    public String getItemId() {
        return itemId;
    }

    public String getKey() {
        return key;
    }

    public boolean isEntry() {
        return entry;
    }
}
