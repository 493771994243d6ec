/*
 * Plug-in of the list page of the custom designer (the platform's list designer). mergeListMeta puts
 * the list page the client holds back into formmeta.Items[0].ListMeta of the designer content, so
 * that a save or a conversion of the content keeps it.
 */
package kd.bos.custom.designer;

import kd.bos.form.control.CustomDesigner;
import kd.bos.newdevportal.form.designer.BillListCDWDesignerPlugin;

/**
 * 列表设计器插件
 */
public class CusDevBillListCDWDesignerPlugin extends BillListCDWDesignerPlugin {

    /**
     * 合并列表元数据
     */
    public void mergeListMeta(CustomDesigner designer) {
        CusDevDesignerUtils.mergeSubDesignerMeta(designer, "list", "ListMeta");
    }
}
