// Stand-in of the kd.bos platform: an item of a vector control's drop-down menu.
package kd.bos.form.control;

public class VectorDropItem {

    private final String key;

    private final String text;

    private final boolean visible;

    private final boolean disabled;

    public VectorDropItem(String key, String text, boolean visible, boolean disabled) {
        this.key = key;
        this.text = text;
        this.visible = visible;
        this.disabled = disabled;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
