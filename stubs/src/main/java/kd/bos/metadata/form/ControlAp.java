// Stand-in of the kd.bos platform: an element of a form layout, with the properties of its designer map.
// Elements are created by their _Type_ (a class of the layout packages; others as a plain ControlAp).
package kd.bos.metadata.form;

import java.util.Map;

public class ControlAp<T> {

    private static final String[] PACKAGES = {"kd.bos.metadata.form.", "kd.bos.metadata.form.control.",
            "kd.bos.metadata.form.mcontrol.", "kd.bos.metadata.list.", "kd.bos.metadata.filter."};

    private Map<String, Object> props;

    public static ControlAp<?> create(Map<String, Object> props) {
        ControlAp<?> ap = new ControlAp<>();
        for (String pkg : PACKAGES) {
            try {
                Class<?> type = Class.forName(pkg + props.get("_Type_"));
                if (ControlAp.class.isAssignableFrom(type)) {
                    ap = (ControlAp<?>) type.getDeclaredConstructor().newInstance();
                    break;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ap.props = props;
        return ap;
    }

    protected String text(String key) {
        Object value = props.get(key);
        return value == null ? null : value.toString();
    }

    protected Object value(String key) {
        return props.get(key);
    }

    public String getId() {
        return text("Id");
    }

    public String getPkId() {
        return text("PkId");
    }

    public String getKey() {
        return text("Key");
    }

    public Object getName() {
        return value("Name");
    }
}
