/*
 * Plug-in of the mobile form page of the custom designer (the platform's mobile designer).
 * mergeMobMeta puts the mobile page the client holds back into formmeta.Items[0].MobMeta of the
 * designer content, so that a save or a conversion of the content keeps it.
 */
package kd.bos.custom.designer;

import kd.bos.form.control.CustomDesigner;
import kd.bos.newdevportal.form.designer.MobBillDesignerPlugin;

/**
 * 移动表单设计器插件
 */
public class CusDevMobBillDesignerPlugin extends MobBillDesignerPlugin {

    /**
     * 合并移动表单元数据
     */
    public void mergeMobMeta(CustomDesigner designer) {
        CusDevDesignerUtils.mergeSubDesignerMeta(designer, "mob", "MobMeta");
    }
}
