// Stand-in of the kd.bos platform: app lookups of the metadata service.
package kd.bos.metadata.devportal;

import kd.bos.metadata.dao.MetadataDao;

public class AppReader {

    public static String getAppNumberById(String appId) {
        return MetadataDao.getAppNumberByAppId(appId);
    }
}
