// Stand-in of the kd.bos platform: the languages enabled in this installation (settings.enabledLangs:
// [{number, name}]; without it only the current language).
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.host.Data;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;

public class InteServiceHelper {

    @SuppressWarnings("unchecked")
    public static List<EnabledLang> getEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        Object setting = Data.setting("enabledLangs");
        if (setting instanceof List) {
            for (Map<String, Object> lang : (List<Map<String, Object>>) setting) {
                langs.add(new EnabledLang((String) lang.get("number"), (String) lang.get("name")));
            }
        } else {
            langs.add(new EnabledLang(Lang.get().toString(), Lang.get().toString()));
        }
        return langs;
    }
}
