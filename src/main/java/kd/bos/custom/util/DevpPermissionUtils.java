/*
 * Permission checks of the custom developer portal. hasBizAppViewPermission tells whether the current user
 * holds a permission item (add, modify, export, import, delete, ...) on the business app entity of the given
 * app, the app that hosts the app list page.
 */
package kd.bos.custom.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 开发平台权限校验工具类
 */
public class DevpPermissionUtils {

    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    /**
     * 当前用户是否有该权限项
     */
    public static boolean hasBizAppViewPermission(String appId, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, appId, BOS_DEVPORTAL_BIZAPP, permItemId);
    }
}
