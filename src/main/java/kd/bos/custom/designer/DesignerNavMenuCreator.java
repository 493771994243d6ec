/*
 * Builds the navigation of the custom designer for a model type. The design pages come first: the form,
 * and for models with an entity (bill, base data, log bill) the entity fields and the list, plus the
 * mobile form and mobile list when the bill still carries them (isOldMeta). Then a menu holds the custom
 * menu pages: permission control, operations, business rules, form rules, extension points and more
 * layout. Each item is {id, type, text, children}; the design pages also carry the metadata id they edit.
 */
package kd.bos.custom.designer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;

/**
 * 设计器导航菜单
 */
public class DesignerNavMenuCreator {

    private static final String PROJECT = "bos-custom-devportal-plugin";
    private static final String TYPE_PAGE = "page";
    private static final String TYPE_MENU = "menu";
    private static final String TYPE_CUSTOM = "custom";

    /**
     * 获取导航菜单数据
     */
    public static List<Map<String, Object>> getNavData(String modelType, Lang lang, String formPkId, String entityPkId, Map<String, Object> options) {
        List<Map<String, Object>> navItems = new ArrayList<>(6);
        navItems.add(buildNavItem("form", TYPE_PAGE, ResManager.loadKDString("表单", "DesignerNavMenuCreator_0", PROJECT), formPkId));
        if (StringUtils.equalsIgnoreCase("BillFormModel", modelType) || StringUtils.equalsIgnoreCase("BaseFormModel", modelType) || StringUtils.equalsIgnoreCase("LogBillFormModel", modelType)) {
            navItems.add(buildNavItem("entityfield", TYPE_PAGE, ResManager.loadKDString("实体", "DesignerNavMenuCreator_1", PROJECT), entityPkId));
            navItems.add(buildNavItem("list", TYPE_PAGE, ResManager.loadKDString("列表", "DesignerNavMenuCreator_2", PROJECT), formPkId));
            if (options != null && Boolean.TRUE.equals(options.get("isOldMeta"))) {
                navItems.add(buildNavItem("mob", TYPE_PAGE, ResManager.loadKDString("移动表单", "DesignerNavMenuCreator_3", PROJECT), formPkId));
                navItems.add(buildNavItem("moblist", TYPE_PAGE, ResManager.loadKDString("移动列表", "DesignerNavMenuCreator_4", PROJECT), formPkId));
            }
        }

        Map<String, Object> menu = buildNavItem("more", TYPE_MENU, ResManager.loadKDString("更多设置", "DesignerNavMenuCreator_5", PROJECT), null);
        List<Map<String, Object>> children = new ArrayList<>(6);
        children.add(buildNavItem("perm", TYPE_CUSTOM, ResManager.loadKDString("权限控制", "DesignerNavMenuCreator_6", PROJECT), null));
        children.add(buildNavItem("action", TYPE_CUSTOM, ResManager.loadKDString("操作", "DesignerNavMenuCreator_7", PROJECT), null));
        children.add(buildNavItem("bizrule", TYPE_CUSTOM, ResManager.loadKDString("业务规则", "DesignerNavMenuCreator_8", PROJECT), null));
        children.add(buildNavItem("clientrule", TYPE_CUSTOM, ResManager.loadKDString("表单规则", "DesignerNavMenuCreator_9", PROJECT), null));
        children.add(buildNavItem("extpoint", TYPE_CUSTOM, ResManager.loadKDString("扩展点", "DesignerNavMenuCreator_10", PROJECT), null));
        children.add(buildNavItem("morelayout", TYPE_CUSTOM, ResManager.loadKDString("更多排版", "DesignerNavMenuCreator_11", PROJECT), null));
        menu.put("children", children);
        navItems.add(menu);
        return navItems;
    }

    private static Map<String, Object> buildNavItem(String id, String type, String text, String pkId) {
        Map<String, Object> navItem = new HashMap<>(5);
        navItem.put("id", id);
        navItem.put("type", type);
        navItem.put("text", text);
        if (pkId != null) {
            navItem.put("pkId", pkId);
        }
        return navItem;
    }
}
