// Stand-in of the kd.bos platform: metadata lookups over the bos_formmeta and bos_devportal_bizapp tables,
// and the designer metadata of the forms (kd.bos.host.Designs).
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.host.Designs;
import kd.bos.host.Store;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.entity.EntityMetadata;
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

    /** A copy of a form's designer metadata in a language, or null. */
    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        return Designs.load(id, lang);
    }

    public static Map<String, Object> loadDesignerMetadata(String id) {
        return Designs.load(id, null);
    }

    /** A form's layout (with its entity) or an entity, built from the stored designer metadata; null if none. */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        if (category == MetaCategory.Entity) {
            Map<String, Object> entity = Designs.entity(id);
            return entity == null ? null : new EntityMetadata(entity);
        }
        Map<String, Object> meta = Designs.load(id, null);
        return meta == null ? null : new FormMetadataConverter().convertTo(meta);
    }
}
