// Stand-in of the kd.bos platform: the base of the form designer plug-ins: previews in the preview
// language (page cache preview_lang), the property editors of the designer, and the designer's events
// from the browser (a custom event of the designer control) passed on to the control.
package kd.bos.designer;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.CustomDesigner;
import kd.bos.form.control.events.PropertyButtonClickListener;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;

public class AbstractFormDesignerPlugin extends AbstractFormPlugin implements PropertyButtonClickListener {

    private static final String PREVIEW_LANG = "preview_lang";

    /** A property's button was clicked: its editor form (param.form.formId) opens as a modal form. */
    @Override
    @SuppressWarnings("unchecked")
    public void propertyButtonClick(PropertyEvent e) {
        Map<String, Object> form = (Map<String, Object>) e.getParam().get("form");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) form.get("formId"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        beforeShowPropertyEdit(e, parameter);
        getView().showForm(parameter);
    }

    /** No alias unless a designer plug-in gives one. */
    @Override
    public void getPropertyAlias(PropertyEvent e) {
    }

    protected void beforeShowPropertyEdit(PropertyEvent e, FormShowParameter showParameter) {
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        if (e.getSource() instanceof CustomDesigner) {
            ((CustomDesigner) e.getSource()).fireClientEvent(e.getEventArgs());
        }
    }

    /** Previews a form by number as a modal form, in the preview language. */
    protected void preview(String number, String modelType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(number);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("modelType", modelType);
        parameter.setCustomParam("formConfigShowLang", getPreviewLang());
        getView().showForm(parameter);
    }

    protected String getPreviewLang() {
        String lang = getPageCache().get(PREVIEW_LANG);
        return lang == null ? Lang.get().toString() : lang;
    }

    protected void switchPreviewLang(String lang) {
        getPageCache().put(PREVIEW_LANG, lang);
    }

    /** Old metadata carries no client script plug-ins in the stand-in: nothing to set up. */
    protected void initializeJsPluginForOldMeta(Map<String, Object> designerMetadata) {
    }
}
