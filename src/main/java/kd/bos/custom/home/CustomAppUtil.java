/*
 * Helpers of the developer's app list page. getPermissionCloudIds gives the clouds the current developer may
 * work in, buildHideFilters the filters the extend-app lookup always adds, and showAppDetail opens an app's
 * detail page (form custom_appdetail) and records its page id in the app list's page cache under
 * AppDetailPageId plus the app id, so an app whose detail is open is not deleted.
 */
package kd.bos.custom.home;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;

/**
 * 开发者应用列表工具类
 */
public class CustomAppUtil {

    private static final String FORMID_APPDETAIL = "custom_appdetail";

    private static final String APPDETAIL_PAGEID = "AppDetailPageId";

    private static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";

    /**
     * Dev type of an extension app; an extension app cannot be extended again.
     */
    private static final String DEVTYPE_EXTEND = "2";

    /**
     * 当前开发者有开发权限的业务云
     */
    public static Set<String> getPermissionCloudIds() {
        Set<String> cloudIds = new HashSet<>(10);
        for (DynamicObject cloud : QueryServiceHelper.query(BOS_DEVPORTAL_BIZCLOUD, "id", null)) {
            String cloudId = cloud.getString("id");
            if (DevVerifyServiceHelper.verifyPermission("", cloudId, "verifyCloud")) {
                cloudIds.add(cloudId);
            }
        }
        return cloudIds;
    }

    /**
     * 扩展应用列表的隐藏过滤条件：扩展应用不能再扩展
     */
    public static List<QFilter> buildHideFilters() {
        List<QFilter> filters = new ArrayList<>(1);
        filters.add(new QFilter("devtype", "!=", DEVTYPE_EXTEND));
        return filters;
    }

    /**
     * Opens the app detail in a new tab with custom params bizappid and, when given, bizcloudid, bizunitid
     * and bizpageid (the page to focus).
     */
    public static void showAppDetail(IFormView view, String bizCloudId, String bizAppId, String bizUnitId,
            String bizPageId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORMID_APPDETAIL);
        parameter.setCustomParam("bizappid", bizAppId);
        if (StringUtils.isNotBlank(bizCloudId)) {
            parameter.setCustomParam("bizcloudid", bizCloudId);
        }
        if (StringUtils.isNotBlank(bizUnitId)) {
            parameter.setCustomParam("bizunitid", bizUnitId);
        }
        if (StringUtils.isNotBlank(bizPageId)) {
            parameter.setCustomParam("bizpageid", bizPageId);
        }
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
        // 记录应用详情页签，应用详情打开时不能删除应用
        view.getPageCache().put(APPDETAIL_PAGEID + bizAppId, parameter.getPageId());
    }
}
