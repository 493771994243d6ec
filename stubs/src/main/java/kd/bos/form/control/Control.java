// Stand-in of the kd.bos platform: a control of a form, with the listeners its plug-ins registered.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.host.Host;

public class Control {

    private String key;

    private IFormView view;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }

    /** A method the form invokes on this control in the browser (IClientViewProxy.invokeControlMethod). */
    public void invokeClientMethod(String method, Object[] args) {
    }

    protected void print(String text) {
        Host.print(view, text);
    }
}
