// Stand-in of the kd.bos platform: the mobile designer of a bill: the mobile page's data (its layout under
// formmeta; an empty layout when the bill has none yet).
package kd.bos.newdevportal.form.designer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.designer.AbstractFormDesignerPlugin;
import kd.bos.form.IFormView;

public class MobBillDesignerPlugin extends AbstractFormDesignerPlugin {

    public void setViewNoModelListener(IFormView view) {
        setView(view);
    }

    public Map<String, Object> loadData(Object ref, Object context, String propertyName, Object value, String language) {
        return pageData(value, language);
    }

    static Map<String, Object> pageData(Object layout, String language) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (layout == null) {
            Map<String, Object> empty = new LinkedHashMap<>();
            empty.put("Items", new ArrayList<>());
            layout = empty;
        }
        data.put("formmeta", layout);
        data.put("language", language);
        return data;
    }
}
