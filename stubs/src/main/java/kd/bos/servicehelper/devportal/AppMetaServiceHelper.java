// Stand-in of the kd.bos platform: app metadata, a view of the bos_devportal_bizapp rows (null for an unknown id).
package kd.bos.servicehelper.devportal;

import java.util.Map;

import kd.bos.host.Store;
import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {

    public static AppMetadata loadAppMetadataById(String appId, boolean withRuntime) {
        Map<String, Object> app = Store.row("bos_devportal_bizapp", appId);
        return app == null ? null : new AppMetadata(app);
    }

    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean withRuntime) {
        return loadAppMetadataById(appId, withRuntime);
    }
}
