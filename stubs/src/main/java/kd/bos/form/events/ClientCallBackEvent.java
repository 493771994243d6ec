// Stand-in of the kd.bos platform: the browser answering a callback the form asked for.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.Map;

public class ClientCallBackEvent extends EventObject {

    private final String name;

    private final Map<String, Object> param;

    public ClientCallBackEvent(Object source, String name, Map<String, Object> param) {
        super(source);
        this.name = name;
        this.param = param;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParam() {
        return param;
    }
}
