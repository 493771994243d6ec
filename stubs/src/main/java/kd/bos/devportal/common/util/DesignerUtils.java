// Stand-in of the kd.bos platform: the special properties of a form locked against extension (the
// designer metadata's specialProps; none when absent).
package kd.bos.devportal.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.host.Data;

public class DesignerUtils {

    @SuppressWarnings("unchecked")
    public static List<String> getSpecialPropsExtensible(String id) {
        Object meta = Data.section("designer").get(id);
        Object props = meta instanceof Map ? ((Map<String, Object>) meta).get("specialProps") : null;
        return props instanceof List ? new ArrayList<>((List<String>) props) : new ArrayList<>();
    }
}
