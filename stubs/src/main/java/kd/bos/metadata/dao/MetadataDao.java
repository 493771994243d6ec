// Stand-in of the kd.bos platform: metadata lookups over the bos_formmeta and bos_devportal_bizapp tables.
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class MetadataDao {

    public static String getNumberById(String id) {
        Map<String, Object> form = Store.row("bos_formmeta", id);
        return form == null ? null : (String) form.get("number");
    }

    public static String getAppNumberByAppId(String appId) {
        Map<String, Object> app = Store.row("bos_devportal_bizapp", appId);
        return app == null ? null : (String) app.get("number");
    }

    /** The id of the form with that number (forms and entities share bos_formmeta). */
    public static String getIdByNumber(String number, MetaCategory category) {
        for (Map<String, Object> form : Store.rows("bos_formmeta", new QFilter[]{new QFilter("number", "=", number)})) {
            return (String) form.get("id");
        }
        return null;
    }
}
