// Stand-in of the kd.bos platform: the designer metadata store, the data file's designer section: per form
// id its designer metadata map; the entity (entitymeta) is kept with the form whose id is the entity's id
// and joined to every form on it when loaded. modifyDate is kept as text (yyyy-MM-dd HH:mm:ss) or epoch
// milliseconds and loads as a Date. Texts in other languages: localeItems {itemId: {property: {lang: text}}}.
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;

public final class Designs {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Designs() {
    }

    /** A deep copy through JSON: plain mutable maps and lists. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) {
        return value == null ? null : (T) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(value), Object.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> stored(String id) {
        return id == null ? null : (Map<String, Object>) Data.section("designer").get(id);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> from, String key) {
        Object value = from == null ? null : from.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** A copy of the stored entity (entitymeta) of that id, or null. */
    public static Map<String, Object> entity(String entityId) {
        return copy(map(stored(entityId), "entitymeta"));
    }

    /** A copy of a form's designer metadata, joined with its entity and shown in a language; null if none. */
    public static Map<String, Object> load(String id, String lang) {
        Map<String, Object> meta = copy(stored(id));
        if (meta == null) {
            return null;
        }
        Map<String, Object> entity = entity((String) map(meta, "formmeta").get("EntityId"));
        if (entity != null) {
            meta.put("entitymeta", entity);
        }
        Object date = meta.get("modifyDate");
        try {
            meta.put("modifyDate", date instanceof Number ? new Date(((Number) date).longValue())
                    : date == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(date.toString()));
        } catch (ParseException e) {
            throw new IllegalStateException("bad modifyDate of " + id + ": " + date);
        }
        return lang == null ? meta : localize(meta, lang);
    }

    /** The metadata in a language: its language, caption, the element texts of localeItems and these texts for the client. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> localize(Map<String, Object> meta, String lang) {
        meta.put("language", lang);
        meta.put("clientLocaleItems", copy(meta.get("localeItems")));
        Map<String, Object> captions = map(meta, "fullLocaleCaption");
        if (captions != null && captions.get(lang) != null) {
            meta.put("caption", captions.get(lang));
        }
        Map<String, Object> texts = map(meta, "localeItems");
        for (String metaKey : new String[]{"formmeta", "entitymeta"}) {
            Object items = map(meta, metaKey) == null ? null : map(meta, metaKey).get("Items");
            if (texts == null || !(items instanceof List)) {
                continue;
            }
            for (Map<String, Object> item : (List<Map<String, Object>>) items) {
                Map<String, Object> itemTexts = map(texts, String.valueOf(item.get("Id")));
                if (itemTexts != null) {
                    itemTexts.forEach((property, byLang) -> {
                        if (byLang instanceof Map && ((Map<String, Object>) byLang).get(lang) != null) {
                            item.put(property, ((Map<String, Object>) byLang).get(lang));
                        }
                    });
                }
            }
        }
        return meta;
    }

    /**
     * Stores designer content: the form under formmeta.Id (without the pages of the sub-designers), the
     * entity with the form of its id; the texts are kept as those of the content's language (caption and
     * localeItems); modify date and modifier are now and the current user, as in the form's bos_formmeta
     * row, whose number becomes the saved key. Returns the modify date.
     */
    @SuppressWarnings("unchecked")
    public static Date store(Map<String, Object> content) {
        Map<String, Object> form = copy(content);
        Map<String, Object> formmeta = map(form, "formmeta");
        String id = (String) formmeta.get("Id");
        Object entity = form.remove("entitymeta");
        for (String page : new String[]{"list", "mob", "moblist", "clientLocaleItems"}) {
            form.remove(page);
        }
        keepTexts(form, formmeta, (Map<String, Object>) entity);
        Date now = new Date();
        String user = RequestContext.get().getUserId();
        form.put("modifyDate", now.getTime());
        form.put("modifierId", user);
        Data.section("designer").put(id, form);
        Map<String, Object> entityOwner = stored((String) formmeta.get("EntityId"));
        if (entityOwner != null && entity != null) {
            entityOwner.put("entitymeta", entity);
        }
        Map<String, Object> row = Store.row("bos_formmeta", id);
        if (row != null) {
            row.put("number", formmeta.get("Key"));
            row.put("modifierid", user);
            row.put("modifydate", new SimpleDateFormat(DATE_FORMAT).format(now));
        }
        return now;
    }

    /**
     * The texts of designer content become those of its language (on save and before a language switch):
     * the caption and the element texts of localeItems (the form's last, where a form element and an
     * entity item share an id).
     */
    @SuppressWarnings("unchecked")
    public static void keepTexts(Map<String, Object> form, Map<String, Object> formmeta, Map<String, Object> entity) {
        String lang = (String) form.get("language");
        if (lang == null) {
            return;
        }
        if (formmeta.get("Name") != null) {
            form.put("caption", formmeta.get("Name"));
            if (map(form, "fullLocaleCaption") != null) {
                map(form, "fullLocaleCaption").put(lang, formmeta.get("Name"));
            }
        }
        Map<String, Object> texts = map(form, "localeItems");
        for (Map<String, Object> meta : new Map[]{entity, formmeta}) {
            Object items = meta == null ? null : meta.get("Items");
            if (texts == null || !(items instanceof List)) {
                continue;
            }
            for (Map<String, Object> item : (List<Map<String, Object>>) items) {
                Map<String, Object> itemTexts = map(texts, String.valueOf(item.get("Id")));
                if (itemTexts != null) {
                    itemTexts.forEach((property, byLang) -> {
                        if (byLang instanceof Map && item.get(property) != null) {
                            ((Map<String, Object>) byLang).put(lang, item.get(property));
                        }
                    });
                }
            }
        }
    }
}
