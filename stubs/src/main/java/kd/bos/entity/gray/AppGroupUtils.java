// Stand-in of the kd.bos platform: whether this installation runs the grey (preview) group
// (settings.grayGroup).
package kd.bos.entity.gray;

import kd.bos.host.Data;

public class AppGroupUtils {

    public static boolean isGrayGroup() {
        return Data.flag("grayGroup");
    }
}
