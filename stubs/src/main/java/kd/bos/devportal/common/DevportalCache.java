// Stand-in of the kd.bos platform: the developer portal's caches; clearing one is recorded.
package kd.bos.devportal.common;

import kd.bos.host.Host;

public class DevportalCache {

    public static void clearPermissionCloudUser(Long userId) {
        Host.print(null, "cache cleared: cloud permissions of user " + userId);
    }
}
