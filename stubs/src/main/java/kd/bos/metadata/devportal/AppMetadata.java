// Stand-in of the kd.bos platform: an app's metadata, read from its bos_devportal_bizapp row.
package kd.bos.metadata.devportal;

import java.util.Map;

public class AppMetadata {

    private final Map<String, Object> app;

    public AppMetadata(Map<String, Object> app) {
        this.app = app;
    }

    private String text(String field) {
        Object value = app.get(field);
        return value == null ? null : value.toString();
    }

    public String getBizCloudID() {
        return text("bizcloud");
    }

    public String getNumber() {
        return text("number");
    }

    public String getDevType() {
        return text("devtype");
    }

    public String getMasterId() {
        return text("masterid");
    }

    public String getParentId() {
        return text("parentid");
    }

    public AppElement getAppElement() {
        return new AppElement(app);
    }
}
