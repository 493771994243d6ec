// Stand-in of the kd.bos platform: short unique ids for new elements.
package kd.bos.dataentity.utils;

import java.util.UUID;

public class Uuid16 {

    public static String create() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
    }
}
