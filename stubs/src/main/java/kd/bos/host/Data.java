// Stand-in of the kd.bos platform: the installation's data, read from the data file
// (default stubs/data/demo.json): settings, tables, reference fields, designer metadata and the domain models.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public final class Data {

    private static Map<String, Object> root = new LinkedHashMap<>();

    private static long nextId = 900000000000000L;

    private Data() {
    }

    /** Loads (or reloads) the data file; every table, setting and store starts again from it. */
    @SuppressWarnings("unchecked")
    public static void load(String path) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            root = (Map<String, Object>) SerializationUtils.fromJsonString(text, Map.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read data file " + path + ": " + e.getMessage());
        }
        nextId = 900000000000000L;
    }

    public static Map<String, Object> settings() {
        return section("settings");
    }

    public static Object setting(String key) {
        return settings().get(key);
    }

    public static String text(String key) {
        Object value = setting(key);
        return value == null ? null : value.toString();
    }

    /** A switch of the settings; absent means false. */
    public static boolean flag(String key) {
        Object value = setting(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** Whether a value is listed in a list setting (e.g. the permission items the user lacks). */
    public static boolean listed(String key, Object value) {
        Object list = setting(key);
        return list instanceof Collection && value != null && ((Collection<?>) list).contains(value.toString());
    }

    /** A top-level section of the data file (settings, tables, refs, designer, domainModels, ...). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> section(String name) {
        return (Map<String, Object>) root.computeIfAbsent(name, k -> new LinkedHashMap<String, Object>());
    }

    /** The live rows of a table. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) section("tables").computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
    }

    /** The table a reference field points to, or null when the field holds a plain value. */
    @SuppressWarnings("unchecked")
    public static String refTable(String entity, String field) {
        Object refs = section("refs").get(entity);
        return refs instanceof Map ? (String) ((Map<String, Object>) refs).get(field) : null;
    }

    /** A new primary key. */
    public static String newId() {
        return String.valueOf(++nextId);
    }
}
