// Stand-in of the kd.bos platform: cloud lookups over the bos_devportal_bizcloud table.
package kd.bos.servicehelper.devportal;

import java.util.Map;

import kd.bos.host.Store;

public class BizCloudServiceHelp {

    public static String getIsvByCloudId(String cloudId) {
        Map<String, Object> cloud = Store.row("bos_devportal_bizcloud", cloudId);
        return cloud == null || cloud.get("isv") == null ? null : cloud.get("isv").toString();
    }
}
