// Stand-in of the kd.bos platform: the local Git working copy of an app: <settings.gitLocalPath>/<app number>
// (none without that setting); whether it holds files is read from the file system.
package kd.bos.servicehelper.util;

import java.io.File;

import kd.bos.host.Data;
import kd.bos.metadata.dao.MetadataDao;

public class GitOperateUtil {

    public static String getPath(String appId) {
        String root = Data.text("gitLocalPath");
        String number = MetadataDao.getAppNumberByAppId(appId);
        return root == null || root.isEmpty() || number == null ? null : root + File.separator + number;
    }

    public static boolean isHaveFile(String appId) {
        String path = getPath(appId);
        String[] files = path == null ? null : new File(path).list();
        return files != null && files.length > 0;
    }
}
