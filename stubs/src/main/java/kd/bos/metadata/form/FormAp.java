// Stand-in of the kd.bos platform: the root element of a form layout.
package kd.bos.metadata.form;

import java.util.Map;

public class FormAp extends ControlAp<FormAp> {

    public Object getLanguage() {
        return value("Language");
    }

    public Object getWidth() {
        return value("Width");
    }

    public Object getHeight() {
        return value("Height");
    }

    public Object getBackColor() {
        return value("BackColor");
    }

    @SuppressWarnings("unchecked")
    public Style getStyle() {
        Object style = value("Style");
        return style instanceof Map ? new Style((Map<String, Object>) style) : null;
    }
}
