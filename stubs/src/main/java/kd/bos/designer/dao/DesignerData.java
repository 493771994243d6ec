// Stand-in of the kd.bos platform: the designer's metadata service: saving designer content (entity keys
// must be given and unique), the content in another language, the metadata as XML (a layout with a
// ParentId holds only the elements it adds to its parent, action="add", and the properties it changes,
// action="edit" oid=<the parent element's Id>), master ids and numbers.
package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Designs;
import kd.bos.host.Store;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.DesignFormMeta;

public class DesignerData {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> from, String key) {
        Object value = from == null ? null : from.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> meta) {
        Object items = meta == null ? null : meta.get("Items");
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<>();
    }

    public List<AbstractDesignMeta> getDesignerMeatadata(Map<String, Object> content) {
        List<AbstractDesignMeta> metas = new ArrayList<>();
        Map<String, Object> formmeta = map(content, "formmeta");
        if (formmeta != null) {
            String parentId = (String) formmeta.get("ParentId");
            Map<String, Object> parent = parentId == null ? null : map(Designs.load(parentId, (String) content.get("language")), "formmeta");
            metas.add(new DesignFormMeta((String) formmeta.get("Id"), xml("FormMetadata", formmeta, parent)));
        }
        Map<String, Object> entitymeta = map(content, "entitymeta");
        if (entitymeta != null) {
            metas.add(new DesignEntityMeta((String) entitymeta.get("Id"), xml("EntityMetadata", entitymeta, null)));
        }
        return metas;
    }

    private static String xml(String root, Map<String, Object> meta, Map<String, Object> parent) {
        StringBuilder xml = new StringBuilder("<").append(root).append('>');
        meta.forEach((key, value) -> {
            if ("Items".equals(key)) {
                xml.append("<Items>");
                List<Map<String, Object>> items = items(meta);
                for (int i = 0; i < items.size(); i++) {
                    Map<String, Object> base = parent == null ? null : i == 0 ? first(items(parent)) : byId(items(parent), items.get(i).get("Id"));
                    item(xml, items.get(i), base, parent != null);
                }
                xml.append("</Items>");
            } else if (!(value instanceof Map) && !(value instanceof List)) {
                element(xml, key, value);
            }
        });
        return xml.append("</").append(root).append('>').toString();
    }

    private static void item(StringBuilder xml, Map<String, Object> item, Map<String, Object> base, boolean delta) {
        String type = String.valueOf(item.get("_Type_"));
        String attributes = "";
        Map<String, Object> properties = new LinkedHashMap<>(item);
        properties.remove("_Type_");
        if (base != null) {
            properties.keySet().removeIf(key -> "Id".equals(key) || "PkId".equals(key) || Objects.equals(item.get(key), base.get(key)));
            if (properties.isEmpty()) {
                return;
            }
            attributes = " action=\"edit\" oid=\"" + escape(base.get("Id")) + "\"";
        } else if (delta) {
            attributes = " action=\"add\"";
        }
        xml.append('<').append(type).append(attributes).append('>');
        properties.forEach((key, value) -> element(xml, key, value));
        xml.append("</").append(type).append('>');
    }

    private static Map<String, Object> first(List<Map<String, Object>> items) {
        return items.isEmpty() ? null : items.get(0);
    }

    private static Map<String, Object> byId(List<Map<String, Object>> items, Object id) {
        return items.stream().filter(i -> Objects.equals(i.get("Id"), id)).findFirst().orElse(null);
    }

    private static void element(StringBuilder xml, String key, Object value) {
        Object text = value instanceof Map || value instanceof List ? SerializationUtils.toJsonString(value) : value;
        xml.append('<').append(key).append('>').append(escape(text)).append("</").append(key).append('>');
    }

    private static String escape(Object value) {
        return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Saves the content: {success, warning, message, modifyDate} or {success false, message, errors}. */
    public Object save(Map<String, Object> content, Map<String, Object> oldContent) {
        Map<String, Object> result = new LinkedHashMap<>();
        List<ErrorInfo> errors = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (Map<String, Object> item : items(map(content, "entitymeta"))) {
            Object key = item.get("Key");
            if (key == null || key.toString().trim().isEmpty()) {
                errors.add(new ErrorInfo((String) item.get("Id"), "标识不能为空。"));
            } else if (!keys.add(key.toString().toLowerCase())) {
                errors.add(new ErrorInfo((String) item.get("Id"), "标识" + key + "重复。"));
            }
        }
        result.put("success", errors.isEmpty());
        if (!errors.isEmpty()) {
            result.put("message", "保存失败。");
            result.put("errors", errors);
            return result;
        }
        result.put("modifyDate", Designs.store(content));
        result.put("warning", false);
        result.put("message", "保存成功。");
        return result;
    }

    /** The content as designer metadata in another language, its texts first kept as those of its own language. */
    public Map<String, Object> getMeatadata(Map<String, Object> content, String lang) {
        Map<String, Object> meta = Designs.copy(content);
        Designs.keepTexts(meta, map(meta, "formmeta"), map(meta, "entitymeta"));
        return Designs.localize(meta, lang);
    }

    public static String getMasterId(String id) {
        Map<String, Object> form = Store.row("bos_formmeta", id);
        return form == null ? null : (String) form.get("masterid");
    }

    public static String getNumberById(String id) {
        return MetadataDao.getNumberById(id);
    }
}
