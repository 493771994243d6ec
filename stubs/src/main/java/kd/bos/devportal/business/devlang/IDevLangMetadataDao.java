// Stand-in of the kd.bos platform: the multi-language data of a form's metadata. lockLanguage records the
// lock of the form's language data for the current user in table bos_devp_langlock.
package kd.bos.devportal.business.devlang;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.Data;

public interface IDevLangMetadataDao {

    static IDevLangMetadataDao create(String id) {
        return (plugin, formId) -> {
            Data.table("bos_devp_langlock").removeIf(row -> formId.equals(row.get("form")));
            Map<String, Object> lock = new LinkedHashMap<>();
            lock.put("form", formId);
            lock.put("user", RequestContext.get().getUserId());
            Data.table("bos_devp_langlock").add(lock);
        };
    }

    void lockLanguage(IFormPlugin plugin, String id);
}
