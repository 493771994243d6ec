// Stand-in of the kd.bos platform: a click on a navigation entry of the custom designer.
package kd.bos.form.control.customdesigner;

import java.util.EventObject;

public class NavBarClickEvent extends EventObject {

    private final String navId;

    public NavBarClickEvent(Object source, String navId) {
        super(source);
        this.navId = navId;
    }

    public String getNavId() {
        return navId;
    }
}
