// Stand-in of the kd.bos platform: a user's grant of a permission item; the current user lacks the items
// listed in settings.deniedItems and holds every other.
package kd.bos.servicehelper.permission;

import kd.bos.host.Data;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return !Data.listed("deniedItems", permItemId);
    }
}
