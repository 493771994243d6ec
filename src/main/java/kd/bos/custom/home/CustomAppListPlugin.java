/*
 * Base plugin of the developer's app list page (form custom_applist). It loads the page: the DCS mode, the
 * business clouds as the cloud tree, their apps as cards grouped by cloud, and the DCS projects linked to the
 * tenant. It also gives the styles of a card's collected and enable states. CustomAppOpertePlugin handles the
 * page's operations on top of it.
 */
package kd.bos.custom.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 开发者应用列表页面基础插件
 */
public class CustomAppListPlugin extends AbstractFormPlugin {

    private static final String PROJECT_NAME = "bos-custom-devportal-plugin";

    /**
     * Card entries of the apps and of the DCS projects, and the cloud tree.
     */
    private static final String ENTRY_APP = "entryentity";

    private static final String ENTRY_DCSPROJECT = "entryentity1";

    private static final String KEY_TREEVIEW = "treeviewap";

    /**
     * Toolbar of the selected app's items (extend, delete, view, preview, export, extend app); its clicks
     * reach the subclass's itemClick.
     */
    private static final String KEY_APPTOOLBAR = "apptoolbarap";

    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    private static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";

    private static final String BOS_DEVPORTAL_SHORTCUT = "bos_devportal_shortcut";

    /**
     * Page cache keys read by the subclass, and the custom param naming an app to select after opening.
     */
    private static final String DCSMODE = "dcsMode";

    private static final String DCSPROJECTLINKED = "dcsProjectLinked";

    private static final String MARKETAPPID = "marketAppId";

    /**
     * Confirm callback id that the subclass answers by opening the DCS project manager.
     */
    private static final String DCSPROJECTMGR = "dcsprojectmgr";

    /**
     * Id of the cloud tree's root node, which stands for all clouds.
     */
    private static final String ROOT_ID = "0";

    /**
     * Deploy status of an enabled app; any other status (blank counts as 1) is not enabled.
     */
    private static final int DEPLOYSTATUS_ENABLED = 2;

    @Override
    public void initialize() {
        super.initialize();
        this.addItemClickListeners(KEY_APPTOOLBAR);
    }

    /**
     * Caches the DCS mode and the app to select, then loads the cards and the DCS projects.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getPageCache().put(DCSMODE, String.valueOf(DCSApiHandleUtil.checkDcsEnable()));
        String marketAppId = this.getView().getFormShowParameter().getCustomParam(MARKETAPPID);
        if (StringUtils.isNotBlank(marketAppId)) {
            this.getPageCache().put(MARKETAPPID, marketAppId);
        }
        listApp();
        dcsProjectInfo();
    }

    /**
     * Refills the cloud tree and the app cards, one card per app, grouped by cloud in the order of the
     * clouds. Each card is styled with its collected and enable states; no card stays selected.
     */
    protected void listApp() {
        IDataModel model = this.getModel();
        model.deleteEntryData(ENTRY_APP);
        EntryGrid grid = this.getControl(ENTRY_APP);
        grid.selectRows(-1, false);
        Set<String> collectedIds = getCollectedAppIds();
        TreeNode root = new TreeNode("", ROOT_ID, ResManager.loadKDString("全部", "CustomAppListPlugin_0", PROJECT_NAME));
        for (DynamicObject cloud : QueryServiceHelper.query(BOS_DEVPORTAL_BIZCLOUD, "id,name", null)) {
            String cloudId = cloud.getString("id");
            root.addChild(new TreeNode(ROOT_ID, cloudId, cloud.getString("name")));
            QFilter[] filters = {new QFilter("bizcloud", "=", cloudId)};
            for (DynamicObject app : QueryServiceHelper.query(BOS_DEVPORTAL_BIZAPP, "id,name,number,deploystatus", filters)) {
                String appId = app.getString("id");
                int row = model.createNewEntryRow(ENTRY_APP);
                model.setValue("cardid", appId, row);
                model.setValue("cardcloudid", cloudId, row);
                model.setValue("cardname", app.getString("name"), row);
                model.setValue("cardnumber", app.getString("number"), row);
                String status = app.getString("deploystatus");
                Map<String, Object> props = genCollectProps(collectedIds.contains(appId));
                props.putAll(genEnableProps(StringUtils.isBlank(status) ? 1 : Integer.parseInt(status)));
                grid.setCustomProperties(ENTRY_APP, row, props);
            }
        }
        TreeView treeView = this.getControl(KEY_TREEVIEW);
        treeView.addNode(root);
        this.getView().updateView(ENTRY_APP);
    }

    /**
     * Fills the DCS project cards in DCS mode and caches whether a project is linked. In DCS mode without a
     * linked project the user is sent to the project manager.
     */
    protected void dcsProjectInfo() {
        IDataModel model = this.getModel();
        model.deleteEntryData(ENTRY_DCSPROJECT);
        boolean linked = false;
        if (Boolean.TRUE.toString().equals(this.getPageCache().get(DCSMODE))) {
            for (Map<String, Object> project : DCSApiHandleUtil.getLinkedProjects()) {
                int row = model.createNewEntryRow(ENTRY_DCSPROJECT);
                model.setValue("projectnumber", project.get("number"), row);
            }
            linked = model.getEntryRowCount(ENTRY_DCSPROJECT) > 0;
            if (!linked) {
                this.getView().showConfirm(ResManager.loadKDString("当前租户未关联DCS项目，请先在项目管理中关联项目。",
                        "CustomAppListPlugin_1", PROJECT_NAME), MessageBoxOptions.OK,
                        new ConfirmCallBackListener(DCSPROJECTMGR));
            }
        }
        this.getPageCache().put(DCSPROJECTLINKED, String.valueOf(linked));
        this.getView().updateView(ENTRY_DCSPROJECT);
    }

    /**
     * Card properties of the collected state: the collect icon's state and the label's text.
     */
    protected Map<String, Object> genCollectProps(boolean collected) {
        Map<String, Object> icon = new HashMap<>(1);
        icon.put("collected", collected);
        Map<String, Object> label = new HashMap<>(1);
        label.put("text", collected ? ResManager.loadKDString("取消收藏", "CustomAppListPlugin_11", PROJECT_NAME)
                : ResManager.loadKDString("收藏", "CustomAppListPlugin_12", PROJECT_NAME));
        Map<String, Object> props = new HashMap<>(4);
        props.put("collecticon", icon);
        props.put("collectlabel", label);
        return props;
    }

    /**
     * Restyles the current card's enable and disable icons for the deploy status.
     */
    protected void renderEnableStyle(int deployStatus) {
        EntryGrid grid = this.getControl(ENTRY_APP);
        int row = this.getModel().getEntryCurrentRowIndex(ENTRY_APP);
        grid.setCustomProperties(ENTRY_APP, row, genEnableProps(deployStatus));
    }

    /**
     * An enabled app shows the disable icon, any other the enable icon.
     */
    private Map<String, Object> genEnableProps(int deployStatus) {
        boolean enabled = deployStatus == DEPLOYSTATUS_ENABLED;
        Map<String, Object> enableIcon = new HashMap<>(1);
        enableIcon.put("visible", !enabled);
        Map<String, Object> disableIcon = new HashMap<>(1);
        disableIcon.put("visible", enabled);
        Map<String, Object> props = new HashMap<>(2);
        props.put("enableicon", enableIcon);
        props.put("disableicon", disableIcon);
        return props;
    }

    /**
     * The apps the current user collected: shortcuts of the user with a blank page.
     */
    private Set<String> getCollectedAppIds() {
        String userId = RequestContext.get().getUserId();
        QFilter[] filters = {new QFilter("user", "=", Long.valueOf(userId)), new QFilter("bizpage", "=", " ")};
        Set<String> appIds = new HashSet<>(10);
        for (DynamicObject shortcut : QueryServiceHelper.query(BOS_DEVPORTAL_SHORTCUT, "bizapp", filters)) {
            appIds.add(shortcut.getString("bizapp"));
        }
        return appIds;
    }
}
