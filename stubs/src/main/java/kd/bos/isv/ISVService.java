// Stand-in of the kd.bos platform: the current developer's ISV, from the settings' isvId; without one
// (no developer qualification imported) the platform throws.
package kd.bos.isv;

import kd.bos.exception.KDException;
import kd.bos.host.Data;

public class ISVService {

    public static ISVInfo getISVInfo() {
        String id = Data.text("isvId");
        if (id == null || id.isEmpty()) {
            throw new KDException("没有导入开发商资质文件");
        }
        return new ISVInfo(id);
    }
}
