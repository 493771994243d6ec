// Stand-in of the kd.bos platform: JSON (de)serialisation through fastjson; maps and lists come back as
// plain mutable LinkedHashMap/ArrayList.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String text, Class<T> type) {
        if (text == null) {
            return null;
        }
        if (type == Object.class || type.isAssignableFrom(LinkedHashMap.class) || type.isAssignableFrom(ArrayList.class)) {
            return (T) plain(JSON.parse(text, Feature.OrderedField));
        }
        return JSON.parseObject(text, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String text, Class<?> type) {
        if (text == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (Object item : JSON.parseArray(text)) {
            list.add(type.isInstance(plain(item)) ? (T) plain(item) : (T) JSON.parseObject(JSON.toJSONString(item), type));
        }
        return list;
    }

    /** fastjson's JSONObject/JSONArray turned into LinkedHashMap/ArrayList, all the way down. */
    public static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }
}
