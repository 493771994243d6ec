// Stand-in of the kd.bos platform: what a form is opened with; the console does not play its title and client
// parameters.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.mvc.form.FormView;

public class FormShowParameter {

    private String formId;

    private String caption;

    private String appId;

    private String pageId;

    private OperationStatus status;

    private OpenStyle openStyle = new OpenStyle();

    private CloseCallBack closeCallBack;

    private boolean hasRight;

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    /** The view the platform creates for a form shown with this parameter. */
    public FormView createView(IFormView parent) {
        return new FormView(this, parent);
    }

    public static FormShowParameter createFormShowParameter(Map<String, Object> config) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) config.get("formId"));
        return parameter;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    /**
     * Ignores its argument in this stub, while the platform's FormShowParameter records whether
     * the shown form displays its title bar.
     */
    public void setShowTitle(boolean showTitle) {
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    /**
     * Drops the key and value in this stub, while the platform's FormShowParameter keeps client
     * parameters for the browser side of the shown form.
     */
    public void setClientParam(String key, Object value) {
    }
}
