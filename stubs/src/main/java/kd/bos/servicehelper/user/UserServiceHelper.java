// Stand-in of the kd.bos platform: users, from the bos_user table.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.Store;

public class UserServiceHelper {

    /** The user's fields, or null when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        Map<String, Object> user = Store.row("bos_user", userId);
        return user == null ? null : new HashMap<>(user);
    }

    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean thumbnail) {
        Map<Long, String> avatars = new HashMap<>();
        for (Long id : userIds) {
            Map<String, Object> user = Store.row("bos_user", id);
            if (user != null && user.get("avatar") != null) {
                avatars.put(id, (String) user.get("avatar"));
            }
        }
        return avatars;
    }
}
