// Stand-in of the kd.bos platform: values kept for the current request (the host clears it per request).
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    /** The value kept under the key, else the loader's, kept unless it is null and cacheNull is false. */
    public static Object get(String key, Supplier<?> loader, boolean cacheNull) {
        if (VALUES.get().containsKey(key)) {
            return VALUES.get().get(key);
        }
        Object value = loader.get();
        if (value != null || cacheNull) {
            VALUES.get().put(key, value);
        }
        return value;
    }

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static void remove(String key) {
        VALUES.get().remove(key);
    }

    public static void clear() {
        VALUES.get().clear();
    }
}
