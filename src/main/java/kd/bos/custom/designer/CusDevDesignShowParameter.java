/*
 * Show parameter of a custom menu page (operations, rules, permissions, extension points, more layout)
 * that the designer opens inside itself. The page opened with it gets a CusDevDesignMenuView, through
 * which the designer talks to the page later; the navigation entry the designer tells it is not kept,
 * as nothing reads it.
 */
package kd.bos.custom.designer;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

/**
 * 设计器自定义菜单页面打开参数
 */
public class CusDevDesignShowParameter extends FormShowParameter {

    public void setNavId(String navId) {
    }

    @Override
    public FormView createView(IFormView parent) {
        return new CusDevDesignMenuView(this, parent);
    }
}
