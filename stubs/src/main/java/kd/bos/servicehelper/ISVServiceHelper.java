// Stand-in of the kd.bos platform: the current developer's ISV (settings.isvId; throws without one).
package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;
import kd.bos.isv.ISVService;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return ISVService.getISVInfo();
    }
}
