// Stand-in of the kd.bos platform: the environment of the installation, from the settings.
package kd.bos.metadata.devportal;

import kd.bos.host.Data;

public class EnvTypeHelper {

    public static boolean isProductEnv() {
        return Data.flag("productEnv");
    }

    public static boolean isCurrentTenantDeploying() {
        return Data.flag("tenantDeploying");
    }
}
