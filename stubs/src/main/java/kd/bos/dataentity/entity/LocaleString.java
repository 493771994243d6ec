// Stand-in of the kd.bos platform: a text per language code, read in the current language.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(Lang.get().toString(), value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString text = new LocaleString();
        text.putAll(map);
        return text;
    }

    @Override
    public String getLocaleValue() {
        return get(Lang.get().toString());
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
