// Stand-in of the kd.bos platform: the developer portal's view permission items; refused for the items in
// settings.deniedItems.
package kd.bos.devportal.util;

import kd.bos.host.Data;

public class DevportalPermissionUtils {

    public static boolean isDevportalViewPermission(String permItemId) {
        return !Data.listed("deniedItems", permItemId);
    }
}
