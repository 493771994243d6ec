/*
 * View of a custom menu page opened inside the designer. The designer calls it from its own requests;
 * what it tells the view first (setRequest(false), the main designer view) is not kept, as nothing here
 * reads it. Each call is handed on to the page's plug-ins that implement MenuPagePlugin: the focus switch
 * (which they may cancel with a message), the refocus, the data check (their errors), the save (they may
 * cancel) and the language switch.
 */
package kd.bos.custom.designer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.custom.designer.event.DesignerMenuSwitchEvent;
import kd.bos.custom.designer.event.MetaSaveEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.mvc.form.FormView;

/**
 * 设计器自定义菜单页面视图
 */
public class CusDevDesignMenuView extends FormView {

    public CusDevDesignMenuView(FormShowParameter parameter, IFormView parent) {
        super(parameter, parent);
    }

    public void setRequest(boolean request) {
    }

    public void setMainDesignerView(IFormView mainDesignerView) {
    }

    private List<MenuPagePlugin> getMenuPagePlugins() {
        List<MenuPagePlugin> menuPlugins = new ArrayList<>();
        for (IFormPlugin plugin : getPlugins()) {
            if (plugin instanceof MenuPagePlugin) {
                menuPlugins.add((MenuPagePlugin) plugin);
            }
        }
        return menuPlugins;
    }

    /**
     * 页面失去焦点前
     */
    public void beforeMenuFocusLost(DesignerMenuSwitchEvent event) {
        for (MenuPagePlugin plugin : getMenuPagePlugins()) {
            plugin.beforeMenuFocusLost(event);
        }
    }

    /**
     * 页面重新获得焦点前
     */
    public void preReFocusPage() {
        for (MenuPagePlugin plugin : getMenuPagePlugins()) {
            plugin.preReFocusPage();
        }
    }

    /**
     * 校验页面数据
     */
    public List<ErrorInfo> checkData() {
        List<ErrorInfo> errorInfos = new ArrayList<>();
        for (MenuPagePlugin plugin : getMenuPagePlugins()) {
            errorInfos.addAll(plugin.checkData());
        }
        return errorInfos;
    }

    /**
     * 元数据保存前
     */
    public void beforeSaveMeta(MetaSaveEvent event) {
        for (MenuPagePlugin plugin : getMenuPagePlugins()) {
            plugin.beforeSaveMeta(event);
        }
    }

    /**
     * 切换语言
     */
    public void langChanged(String oldLang, String newLang) {
        for (MenuPagePlugin plugin : getMenuPagePlugins()) {
            plugin.langChanged(oldLang, newLang);
        }
    }

    /**
     * The part a plug-in of a custom menu page takes in the designer's calls; each call does nothing
     * unless the plug-in overrides it.
     */
    public interface MenuPagePlugin {

        default void beforeMenuFocusLost(DesignerMenuSwitchEvent event) {
        }

        default void preReFocusPage() {
        }

        default List<ErrorInfo> checkData() {
            return new ArrayList<>();
        }

        default void beforeSaveMeta(MetaSaveEvent event) {
        }

        default void langChanged(String oldLang, String newLang) {
        }
    }
}
