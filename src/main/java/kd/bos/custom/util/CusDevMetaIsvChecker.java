/*
 * ISV rules of the custom-development designer. isThirdIsv tells whether the current developer is a
 * third-party ISV, that is any developer whose ISV id is not the platform's own "kingdee"; the
 * add-field dialog prefixes field numbers for such a developer.
 */
package kd.bos.custom.util;

import kd.bos.isv.ISVService;

public class CusDevMetaIsvChecker {

    private static final String KINGDEE_ISV = "kingdee";

    /**
     * 当前开发商是否为第三方开发商
     */
    public static boolean isThirdIsv() {
        return !KINGDEE_ISV.equals(ISVService.getISVInfo().getId());
    }
}
