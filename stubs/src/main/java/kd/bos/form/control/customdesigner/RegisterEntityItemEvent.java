// Stand-in of the kd.bos platform: the custom designer asks to add an entity item of a type under a parent.
package kd.bos.form.control.customdesigner;

import java.util.EventObject;

public class RegisterEntityItemEvent extends EventObject {

    private final String type;

    private final String parentId;

    private final boolean std;

    public RegisterEntityItemEvent(Object source, String type, String parentId, boolean std) {
        super(source);
        this.type = type;
        this.parentId = parentId;
        this.std = std;
    }

    public String getType() {
        return type;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isStd() {
        return std;
    }
}
