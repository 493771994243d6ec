// Stand-in of the kd.bos platform: told by the custom designer about navigation and entity items.
package kd.bos.form.control.customdesigner;

public interface ICustomDesignerListener {

    void navMenuClick(NavBarClickEvent e);

    void registerEntityItem(RegisterEntityItemEvent e);

    void deleteEntityItem(DeleteEntityItemEvent e);
}
