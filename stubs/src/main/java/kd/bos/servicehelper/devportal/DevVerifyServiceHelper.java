// Stand-in of the kd.bos platform: developer permissions (refused for the apps and clouds in
// settings.devDenied) and page locks (settings.lockedForms: form number -> user name).
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.host.Data;

public class DevVerifyServiceHelper {

    /**
     * Both overloads ignore item (and mode), unlike the platform, which checks that permission
     * item.
     */
    public static boolean verifyPermission(String item, String appId) {
        return !Data.listed("devDenied", appId);
    }

    public static boolean verifyPermission(String item, String cloudId, String mode) {
        return !Data.listed("devDenied", cloudId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lockedForms() {
        Object locked = Data.setting("lockedForms");
        return locked instanceof Map ? (Map<String, Object>) locked : new HashMap<>();
    }

    public static Map<String, Object> verifyLock(String item, String number) {
        Map<String, Object> result = new HashMap<>();
        result.put("result", lockedForms().containsKey(number));
        result.put("username", lockedForms().get(number));
        return result;
    }

    public static Set<String> getAllLockForm() {
        return new HashSet<>(lockedForms().keySet());
    }
}
