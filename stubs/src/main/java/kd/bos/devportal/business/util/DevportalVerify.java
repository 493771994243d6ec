// Stand-in of the kd.bos platform: developer permission texts and system parameters (from the settings).
package kd.bos.devportal.business.util;

import kd.bos.host.Data;

public class DevportalVerify {

    public static String getNoPermissionTip() {
        return "您没有该应用的开发权限。";
    }

    public static String getNoCloudPermissionTip() {
        return "您没有该云的开发权限。";
    }

    public static Object getParameter(String name) {
        return Data.setting(name);
    }
}
