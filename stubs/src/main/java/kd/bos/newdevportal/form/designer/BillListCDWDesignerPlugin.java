// Stand-in of the kd.bos platform: the list designer of a bill: the list page's data (its layout under
// formmeta; an empty layout when the bill has none yet) and the entity fields offered to list columns.
package kd.bos.newdevportal.form.designer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.designer.AbstractFormDesignerPlugin;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;

public class BillListCDWDesignerPlugin extends AbstractFormDesignerPlugin {

    public void setViewNoModelListener(IFormView view) {
        setView(view);
    }

    public Map<String, Object> loadData(Object ref, Object context, String propertyName, Object value, String language) {
        return MobBillDesignerPlugin.pageData(value, language);
    }

    /** The entity's items as tree nodes {id, key, text, parentId}. */
    @SuppressWarnings("unchecked")
    public Object getListFieldTree(List items, Lang lang) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) items) {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", item.get("Id"));
            node.put("key", item.get("Key"));
            node.put("text", item.get("Name"));
            node.put("parentId", item.get("ParentId"));
            nodes.add(node);
        }
        return nodes;
    }
}
