// Stand-in of the kd.bos platform: the metadata of one designer save (form and entity), as JSON for the
// XML viewer.
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class DesignerMetas {

    private List<AbstractDesignMeta> items = new ArrayList<>();

    public List<AbstractDesignMeta> getItems() {
        return items;
    }

    public void setItems(List<AbstractDesignMeta> items) {
        this.items = items;
    }

    public String toJsonString() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (AbstractDesignMeta meta : items) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", meta.getClass().getSimpleName());
            item.put("id", meta.getId());
            item.put("dataXml", meta.getDataXml());
            list.add(item);
        }
        return SerializationUtils.toJsonString(list);
    }
}
