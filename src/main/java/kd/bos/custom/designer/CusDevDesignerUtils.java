/*
 * Helpers of the custom-development designer shared by the app list and the designer plugin.
 * openDesigner opens the designer page (form custom_formdesigner) for a form number, with the form's
 * id and app id as custom parameters, which the designer's afterBindData reads. convertTo turns the
 * designer content into metadata through the platform's converters. The save of a page is written to
 * the operation log (buildSaveMetaLog) and to the metadata service log (writeMetaServiceLog), and the
 * sub-designers merge their pages back into the content through mergeSubDesignerMeta.
 */
package kd.bos.custom.designer;

import java.util.List;
import java.util.Map;

import kd.bos.custom.config.CustomDevportalPluginProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.CustomDesigner;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.dao.converter.MetadataConverter;
import kd.bos.metadata.dao.converter.PrintMetadataConverter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * 自定义开发设计器工具类
 */
public class CusDevDesignerUtils {

    private static final Log log = LogbackFactory.getLog(CusDevDesignerUtils.class);

    public static final String FORMID_DESIGNER = "custom_formdesigner";

    private static final String PROJECT = "bos-custom-devportal-plugin";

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

    /**
     * 设计器内容转换为元数据，转换失败时提示并返回null
     */
    public static AbstractMetadata convertTo(String modelType, Map<String, Object> designerContent, IFormView view) {
        MetadataConverter converter = "PrintModel".equals(modelType) ? new PrintMetadataConverter() : new FormMetadataConverter();
        try {
            return converter.convertTo(designerContent);
        } catch (RuntimeException ex) {
            log.error("convert designer content err.", ex);
            view.showErrorNotification(String.format(ResManager.loadKDString("元数据转换失败：%s", "CusDevDesignerUtils_0", PROJECT), ex.getMessage()));
            return null;
        }
    }

    /**
     * 保存失败时是否抛出原始异常
     */
    public static boolean isShowStackTrace() {
        return Boolean.parseBoolean(CustomDevportalPluginProperty.get("show_stack_trace"));
    }

    /**
     * 构建保存元数据的操作日志
     */
    public static OpLogAppInfo buildSaveMetaLog(String formNumber) {
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setBizAppID(BizAppServiceHelp.getAppIdByFormNum(formNumber));
        logInfo.setBizObjID(formNumber);
        logInfo.setOpName(ResManager.loadKDString("保存元数据", "CusDevDesignerUtils_1", PROJECT));
        logInfo.setOpDescription(String.format(ResManager.loadKDString("保存页面%s的元数据。", "CusDevDesignerUtils_2", PROJECT), formNumber));
        return logInfo;
    }

    /**
     * 记录元数据服务日志
     */
    public static void writeMetaServiceLog(String formPkId, String formNumber, boolean isDelete, String bizOperateKey) {
        log.info(String.format("metadata %s of page %s(%s), operation %s", isDelete ? "deleted" : "saved", formNumber, formPkId, bizOperateKey));
    }

    /**
     * 将子设计器页面的元数据合并回表单元数据
     */
    @SuppressWarnings("unchecked")
    static void mergeSubDesignerMeta(CustomDesigner designer, String pageId, String propertyName) {
        Map<String, Object> content = designer.getMetaContent();
        Map<String, Object> page = (Map<String, Object>) content.get(pageId);
        Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
        if (page == null || page.get("formmeta") == null || formMeta == null) {
            return;
        }

        List<Map<String, Object>> items = (List<Map<String, Object>>) formMeta.get("Items");
        if (items != null && !items.isEmpty()) {
            items.get(0).put(propertyName, page.get("formmeta"));
        }
    }
}
