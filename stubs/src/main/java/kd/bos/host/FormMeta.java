// Stand-in of the kd.bos platform: a form's metadata as the project ships it under src/main/resources/forms:
// its plug-ins, header fields, controls (key -> control type), entries (fields and operation columns) and
// the items of its toolbars. The platform's own forms have none here: they are not rebuilt.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public final class FormMeta {

    private final Map<String, Object> meta;

    private FormMeta(Map<String, Object> meta) {
        this.meta = meta;
    }

    /** The metadata of a form of this project, or null for a form of the platform. */
    @SuppressWarnings("unchecked")
    public static FormMeta load(String formId) {
        try (InputStream in = FormMeta.class.getResourceAsStream("/forms/" + formId + ".json")) {
            if (in == null) {
                return null;
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new FormMeta((Map<String, Object>) SerializationUtils.fromJsonString(text, Map.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(Map<String, Object> from, String key) {
        Object value = from == null ? null : from.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    public List<String> plugins() {
        Object plugins = meta.get("plugins");
        return plugins == null ? Collections.emptyList() : (List<String>) plugins;
    }

    public Map<String, Object> fields() {
        return map(meta, "fields");
    }

    public Map<String, Object> entries() {
        return map(meta, "entries");
    }

    public Map<String, Object> entryFields(String entryKey) {
        return map(map(entries(), entryKey), "fields");
    }

    @SuppressWarnings("unchecked")
    public Map<String, List<String>> operationColumns(String entryKey) {
        return (Map<String, List<String>>) (Map<String, ?>) map(map(entries(), entryKey), "opcols");
    }

    /** The entry a field belongs to, or null for a header field. */
    public String entryOf(String field) {
        for (String entryKey : entries().keySet()) {
            if (entryFields(entryKey).containsKey(field)) {
                return entryKey;
            }
        }
        return null;
    }

    /** The control type of a key: a field, an entry, an entry field or operation column, or a control. */
    public String controlType(String key) {
        if (fields().containsKey(key)) {
            return (String) fields().get(key);
        }
        if (entries().containsKey(key)) {
            return (String) map(entries(), key).get("type");
        }
        for (String entryKey : entries().keySet()) {
            if (entryFields(entryKey).containsKey(key)) {
                return (String) entryFields(entryKey).get(key);
            }
            if (operationColumns(entryKey).containsKey(key)) {
                return "OperationColumn";
            }
        }
        return (String) map(meta, "controls").get(key);
    }

    /** The toolbars (or drop-down controls) holding an item. */
    @SuppressWarnings("unchecked")
    public List<String> barsOf(String itemKey) {
        List<String> bars = new ArrayList<>();
        map(meta, "items").forEach((bar, items) -> {
            if (((List<String>) items).contains(itemKey)) {
                bars.add(bar);
            }
        });
        return bars;
    }
}
