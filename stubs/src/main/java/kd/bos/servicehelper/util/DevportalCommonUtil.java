// Stand-in of the kd.bos platform: the code management settings (git, svn, code or none).
package kd.bos.servicehelper.util;

import kd.bos.host.Data;

public class DevportalCommonUtil {

    public static String getCodeManageType() {
        String type = Data.text("codeManageType");
        return type == null ? "none" : type;
    }

    public static boolean isGitManageType() {
        return "git".equals(getCodeManageType());
    }

    public static boolean isEnableNewGit() {
        return Data.flag("newGit");
    }

    public static String getGitBranch() {
        return Data.text("gitBranch");
    }

    public static String getSvnCommonRemoteUrl() {
        return Data.text("svnUrl");
    }
}
