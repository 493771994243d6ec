/*
 * Helpers of the custom-development designer shared by the app list and the designer plugin.
 * openDesigner opens the designer page (form custom_formdesigner) for a form number, with the form's
 * id and app id as custom parameters, which the designer's afterBindData reads.
 */
package kd.bos.custom.designer;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class CusDevDesignerUtils {

    public static final String FORMID_DESIGNER = "custom_formdesigner";

    /**
     * 打开表单设计器
     */
    public static void openDesigner(IFormView view, String formNumber) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORMID_DESIGNER);
        parameter.setCustomParam("id", MetadataDao.getIdByNumber(formNumber, MetaCategory.Form));
        parameter.setCustomParam("bizappid", BizAppServiceHelp.getAppIdByFormNum(formNumber));
        view.showForm(parameter);
    }
}
