/*
 * Plug-in of the mobile list page of the custom designer (the platform's mobile designer).
 * mergeMobListMeta puts the mobile list page the client holds back into formmeta.Items[0].MobListMeta
 * of the designer content, so that a save or a conversion of the content keeps it.
 */
package kd.bos.custom.designer;

import kd.bos.form.control.CustomDesigner;
import kd.bos.newdevportal.form.designer.MobBillDesignerPlugin;

/**
 * 移动列表设计器插件
 */
public class CusDevMobListBillDesignerPlugin extends MobBillDesignerPlugin {

    /**
     * 合并移动列表元数据
     */
    public void mergeMobListMeta(CustomDesigner designer) {
        CusDevDesignerUtils.mergeSubDesignerMeta(designer, "moblist", "MobListMeta");
    }
}
