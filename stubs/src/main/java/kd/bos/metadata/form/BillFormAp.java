// Stand-in of the kd.bos platform: the root element of a bill layout, holding its list and (old-style)
// mobile layouts.
package kd.bos.metadata.form;

import java.util.Map;

public class BillFormAp extends FormAp {

    @SuppressWarnings("unchecked")
    private FormMetadata layout(String key) {
        Object layout = value(key);
        return layout instanceof Map ? new FormMetadata((Map<String, Object>) layout) : null;
    }

    public FormMetadata getListMeta() {
        return layout("ListMeta");
    }

    public FormMetadata getMobMeta() {
        return layout("MobMeta");
    }

    public FormMetadata getMobListMeta() {
        return layout("MobListMeta");
    }
}
