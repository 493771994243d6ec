// Stand-in of the kd.bos platform: the style of a layout element.
package kd.bos.metadata.form;

import java.util.Map;

public class Style {

    private final Map<String, Object> style;

    public Style(Map<String, Object> style) {
        this.style = style;
    }

    public Map<String, Object> getStyle() {
        return style;
    }
}
