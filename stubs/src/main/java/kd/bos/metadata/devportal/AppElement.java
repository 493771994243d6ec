// Stand-in of the kd.bos platform: the runtime part of an app's metadata, read from its bos_devportal_bizapp row.
package kd.bos.metadata.devportal;

import java.util.Map;

public class AppElement {

    private final Map<String, Object> app;

    public AppElement(Map<String, Object> app) {
        this.app = app;
    }

    private String text(String field) {
        Object value = app.get(field);
        return value == null ? null : value.toString();
    }

    public String getDeployStatus() {
        return text("deploystatus");
    }

    public String getVisible() {
        return text("visible");
    }

    public String getMainFormID() {
        return text("mainformid");
    }

    public String getOpenType() {
        return text("opentype");
    }

    public String getHomeURL() {
        return text("homeurl");
    }
}
