/*
 * Builds and refreshes an application detail form: a tree of business units on top, and below it
 * the application's forms shown both as a card entry and as a grid entry. fillStaticData reads the
 * bizappid custom parameter, builds the unit tree, and stores the focused unit and the serialized
 * tree in the page cache. renderFormPage then queries the forms of that unit, filters and sorts
 * them, and fills both entries. The bind-data and package-data callbacks decide per row which
 * operation icons are visible, from ownership, application type, code management mode (git, svn or
 * DCS) and form locks. Per-thread results are memoised in ThreadCache and per-page results in the
 * page cache.
 */
package kd.bos.custom.devportal.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.devportal.business.util.DevportalVerify;
import kd.bos.devportal.common.extplugin.IBizPageListExtPlugin;
import kd.bos.devportal.common.extplugin.IPluginProxyUtil;
import kd.bos.devportal.common.extplugin.PluginProxyImpl;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.devportal.util.DevportalUtilProxy;
import kd.bos.devportal.util.IDevportalUtil;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.tree.SuffixIcon;
import kd.bos.entity.tree.SuffixIconProps;
import kd.bos.entity.tree.TreeNode;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.cardentry.CardGroupRow;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.VectorDropItem;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IFormDesignService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.util.DevportalCommonUtil;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;

/**
 * 开发者首页详情：应用视图公共插件
 */
public class AbstractCdpAppDetailPlugin extends AbstractFormPlugin implements EntryGridBindDataListener {

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class, so all
     * localized texts are looked up under this one project.
     */
    private static final String BOS_CUSTOM_DEVPORTAL_PLUGIN = "bos-custom-devportal-plugin";
    protected static final String PAGETYPE = "PAGE_TYPE";
    protected static final String FORBIDDENFORMCALLBACK = "forbiddenFormCallBack";
    protected static final String ENABLEFORMCALLBACK = "enableFormCallBack";

    protected static final String KEY_BIZFORMID = "bizformid";
    protected static final String KEY_MASTERID = "masterid";
    protected static final String KEY_BIZENTITYID = "bizentityid";
    protected static final String KEY_BIZAPPID = "bizappid";
    protected static final String BOS_FORMMETA = "bos_formmeta";
    protected static final String KEY_ENABLED = "enabled";
    protected static final String PAGENUMBER = "pagenumber";
    protected static final String SVNOPERATEKEY = "svnoperatekey";

    protected static final String NEW_UNITWINDOWCLOSE = "newunitWindowClose";
    protected static final String EDIT_UNITWINDOWCLOSE = "editunitWindowClose";
    protected static final String INHERITPAGEWINDOWCLOSE = "inheritPageWindowClose";

    protected static final String KEY_SUCCESS = "success";
    protected static final String KEY_MESSAGE = "message";
    protected static final String BIZID = "bizid";
    protected static final String SVNMSG = "svnmsg";
    protected static final String FORMID = "formid";
    protected static final String ISCOLLECTION = "iscollection";
    protected static final String BIZAPPID = "bizAppId";
    protected static final String JSESSIONID = "jsessionid";
    protected static final String KEY_SOURCE = "source";
    protected static final String BIZ_CLOUDID = "bizcloudid";
    protected static final String BIZPAGEID = "bizpageid";
    protected static final String BIZUNITID = "bizUnitId";
    protected static final String BOS_DEVPORTAL_BIZPAGELIST = "bos_devportal_bizpagelist";
    protected static final String DEVTYPE = "devtype";
    protected static final String MODELTYPE = "modeltype";
    protected static final String ENTITYID = "entityid";
    protected static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
    protected static final String BIZCLOUDID = "bizCloudId";
    protected static final String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";
    protected static final String BIZAPP = "bizapp";
    protected static final String BOS_DEVPORTAL_SHORTCUT = "bos_devportal_shortcut";
    protected static final String FORMNAME = "formname";
    protected static final String SAVE_JSESSION_ID = "SAVE_JSESSION_ID";
    protected static final String BIZAPPNUMBER = "bizappnumber";
    protected static final String GITMSG = "gitmsg";
    protected static final String GITSESSIONID = "gitSessionId";
    protected static final String SVNSESSIONID = "svnSessionId";

    protected static final String KEY_EXTOBJ = "extobj";
    protected static final String KEY_NEW_OBJ = "newobj";
    protected static final String KEY_INHERIT_OBJ = "inheritobj";
    protected static final String KEY_NEW_BIZUNIT = "newbizunit";
    protected static final String GIT_OPERATE = "gitOperate";
    protected static final String GIT_OPERATE_CONFIRM_CALLBACK = "gitOperateConfirmCallBack";
    protected static final String GIT_CONFLICT_CONFIRM_CALLBACK = "gitConflictConfirmCallBack";
    protected static final String GIT_COMMIT_NEW_CALLBACK = "gitCommitNewCallBack";
    protected static final String GIT_PUSH_NEW_CALLBACK = "gitPushNewCallBack";
    protected static final String GIT_COMMIT_PUSH_CONFIRM_BACK = "gitCommitAndPushConfirmBack";
    protected static final String GIT_PULL_UPDATEMETA_CALL_BACK = "gitPullUpdateMetaCallBack";
    protected static final String GIT_PULL_CONFLICT_CALLBACK = "gitPullConflictCallBack";
    protected static final String GIT_LOGIN_CALLBACK = "gitLoginCallback";
    protected static final String GIT_COMMIT_CALLBACK = "gitCommitCallback";
    protected static final String GIT_UPDATE_CALLBACK = "gitUpdateCallback";
    protected static final String GIT_RESTORE_CALL_BACK = "gitRestoreCallBack";
    protected static final String GIT_LOGIN_INFO_CALLBACK = "gitLoginInfoCallBack";

    protected static final String MORELAYOUT_CLOSECALLBACK = "morelayoutCloseCallBack";
    protected static final String KEY_ENTRYENTITY = "entryentity";
    protected static final String KEY_NAME = "name";
    protected static final String KEY_FORMID = "formid";
    protected static final String KEY_BIZUNITID = "bizunitid";
    protected static final String KEY_NUMBER = "number";
    protected static final String KEY_MODELTYPE = "modeltype";
    protected static final String KEY_PARENTNUMBER = "parentnumber";
    protected static final String KEY_MODIFIER = "modifier";
    protected static final String KEY_MODIFYDATE = "modifydate";
    protected static final String KEY_ISCOLLECTED = "iscollected";
    protected static final String KEY_ISENABLEEXTENDED = "isenableextended";
    protected static final String KEY_ISENABLEINHERIT = "isenableinherit";
    protected static final String KEY_ISENABLE = "isenable";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_ISV = "isv";
    protected static final String KEY_COLLECTED = "collected";
    protected static final String KEY_UNCOLLECTED = "uncollected";
    protected static final String KEY_EDIT = "edit";
    protected static final String KEY_DELETE = "delete";
    protected static final String KEY_PREVIEW = "preview";
    protected static final String KEY_VIEW = "view";
    protected static final String KEY_EXTEND = "extend";
    protected static final String KEY_ENABLE = "enable";
    protected static final String KEY_DISABLE = "disable";
    protected static final String KEY_TOOLBARAP = "toolbarap";
    protected static final String KEY_GITOPERATE = "gitoperate";
    protected static final String KEY_GITOPERATE_COMMIT = "commit";
    protected static final String KEY_GITOPERATE_PUSH = "push";
    protected static final String KEY_GITOPERATE_REVERT = "revert";
    protected static final String KEY_GITOPERATE_PULL = "pull";
    protected static final String KEY_GITOPERATE_LOG = "log";

    protected static final String KEY_SVNOPERATE = "svnoperate";
    protected static final String KEY_SVNOPERATE_SVNDIFF = "svndiff";
    protected static final String KEY_SVNOPERATE_SVNLOG = "svnlog";
    protected static final String KEY_SVNOPERATE_SVNREVERT = "svnrevert";
    protected static final String KEY_SVNOPERATE_SVNDELETE = "svndelete";
    protected static final String KEY_SVNOPERATE_SVNLOCK = "svnlock";
    protected static final String KEY_SVNOPERATE_SVNUNLOCK = "svnunlock";
    protected static final String KEY_SVNOPERATE_SVNCLEAN = "svnclean";

    protected static final String KEY_MOREOP = "moreop";
    protected static final String KEY_MOREOP_MOVEPAGE = "movepage";
    protected static final String KEY_MOREOP_EXPORTPAGE = "exportpage";
    protected static final String KEY_MOREOP_COPY = "copy";
    protected static final String KEY_LOCK = "lock";
    protected static final String KEY_UNLOCK = "unlock";
    protected static final String KEY_MORELAYOUT = "morelayout";
    protected static final String KEY_CODEMANAGE = "codemanage";
    protected static final String KEY_EDITUNIT = "editunit";
    protected static final String KEY_DELETEEUNIT = "deleteunit";
    protected static final String KEY_FOCUSFORMINDEX = "focusFormIndex";
    protected static final String KEY_ALL = "all";
    /**
     * Type codes compared against the type field of applications and forms; isExtApp treats
     * EXT_TYPE as an extension application, and queryFormDesignMeta maps a blank form type to
     * NEW_TYPE, so every queried PageItem has a non-blank type.
     */
    protected static final String EXT_TYPE = "2";
    protected static final String INH_TYPE = "1";
    protected static final String NEW_TYPE = "0";
    protected static final String TREEVIEWAP = "treeviewap";
    /**
     * Page-cache key holding the id of the focused tree node; the value ALL means no unit filter.
     * fillStaticData writes it and renderFormPage reads it.
     */
    protected static final String KEY_FOCUSUNITID = "cacheFocusUnitId";
    /**
     * Page-cache key for the whole unit tree, serialized to JSON by fillStaticData.
     */
    protected static final String KEY_CACHE_TREENODE = "cacheTreeNode";
    protected static final String ALL = "all";
    /**
     * Page-cache key of the search text; renderFormPage keeps only pages whose name or number
     * contains it, using case-sensitive String.contains.
     */
    protected static final String SEARCH_FORM_CONTENT = "searchFormContent";

    protected static final String KEY_GRID_ENTRYENTITY = "gridentryentity";
    protected static final String KEY_GRID_NUMBER = "gridnumber";
    protected static final String KEY_GRID_NAME = "gridname";
    protected static final String KEY_GRID_SOURCE = "gridsource";
    protected static final String KEY_GRID_MODELTYPE = "gridmodeltype";
    protected static final String KEY_GRID_BIZUNITNAME = "gridbizunitname";
    protected static final String KEY_GRID_MODIFIER = "gridmodifier";
    protected static final String KEY_GRID_MODIFYDATE = "gridmodifydate";
    protected static final String KEY_GRID_MODIFIERAVATAR = "gridmodifieravatar";
    protected static final String KEY_GRID_ISENABLE = "gridisenable";
    protected static final String KEY_GRID_ISV = "gridisv";
    protected static final String KEY_GRID_ISCOLLECTED = "gridiscollected";
    protected static final String KEY_GRID_TYPE = "gridtype";
    protected static final String KEY_GRID_ISENABLEEXTENDED = "gridisenableextended";
    protected static final String KEY_GRID_ISENABLEINHERIT = "gridisenableinherit";
    protected static final String KEY_GRID_FORMID = "gridformid";
    protected static final String KEY_GRID_ENTITYID = "gridentityid";
    protected static final String KEY_GRID_GITOPERATE = "gridgitoperate";
    protected static final String KEY_GRID_SVNOPERATE = "gridsvnoperate";
    protected static final String KEY_GRID_DCSOPERATE = "griddcsoperate";
    protected static final String KEY_BTN_GRID = "btngrid";
    protected static final String KEY_FLEX_GRID = "gridiconflex";
    protected static final String KEY_BTN_CARD = "btncard";
    protected static final String KEY_FLEX_CARD = "cardiconflex";
    /**
     * Page-cache key naming the visible entry view, either KEY_FLEX_GRID or KEY_FLEX_CARD;
     * setEntryViewVisible stores KEY_FLEX_GRID when it is blank.
     */
    protected static final String CURRENT_ENTRY_VIEW = "currentEntryView";

    /**
     * Page-cache key that means DCS mode only when its value is the string "true"; every check
     * compares with Boolean.TRUE.toString(), so absence or any other value means off.
     */
    protected static final String DCS_MODE = "dcsMode";
    protected static final String KEY_DCS_OPERATE_ICON = "dcsoperate";
    protected static final String KEY_DCS_TIP_PANEL = "dcstipspanel";
    protected static final String KEY_DCS_IGNORE = "dcsignore";
    protected static final String KEY_DCS_APP_PULL = "dcsapppull";
    protected static final String KEY_DCS_PAGE_PULL = "dcspull";
    protected static final String DCS_APP_PULL_CALLBACK = "dcsapppullcallback";
    /**
     * Card-entry field telling whether a page's number is in the DCS diff set;
     * cardEntryPackageData turns it into a badge format on the DCS icon.
     */
    private static final String KEY_DCS_DIFF_STATUS = "dcsdiff";


    /**
     * Operation keys filled once by the first static block; static and not final, so one set is
     * shared by every plugin instance.
     */
    protected static Set<String> editOp = new HashSet<>(10);
    /**
     * Operation keys filled once by the second static block: export, the svn and git actions,
     * enable and disable, and lock and unlock.
     */
    protected static final Set<String> lightExt = new HashSet<>(5);

    /**
     * Helper objects created per plugin instance; pluginProxyUtil is what getExtPluginPluginProxy
     * uses to build the extension proxy.
     */
    protected IDevportalUtil devportalUtil = new DevportalUtilProxy();
    protected IPluginProxyUtil pluginProxyUtil = new PluginProxyImpl();
    /**
     * Shared by all instances and threads; volatile so the double-checked locking in
     * getOrCreateDesignService publishes a fully built service to other threads.
     */
    protected static volatile IFormDesignService formDesignService;

    /**
     * Creates the design service lazily through TypesContainer by class name. The first null check
     * without a lock serves the usual case; the second check inside the lock stops two threads
     * that both saw null from creating two instances. The lock is on a class object, so every
     * plugin instance contends for the same lock.
     */
    protected IFormDesignService getOrCreateDesignService() {
        if (formDesignService != null) {
            return formDesignService;
        }

        synchronized (CdpAppDetailPlugin.class) {
            if (formDesignService == null) {
                formDesignService = TypesContainer.createInstance("kd.bos.designer.PrintDesignerService");
            }
        }
        return formDesignService;
    }

    /**
     * Created on first use by getExtPluginPluginProxy and kept for the life of this plugin
     * instance; it has package access, so callers should go through the getter.
     */
    PluginProxy<IBizPageListExtPlugin> extPluginPluginProxy;

    /**
     * Returns the cached proxy, creating it with a null first argument on the first call; every
     * later call on the same instance returns that same object.
     */
    protected PluginProxy<IBizPageListExtPlugin> getExtPluginPluginProxy() {
        if (extPluginPluginProxy == null) {
            this.extPluginPluginProxy = this.pluginProxyUtil.create(null, IBizPageListExtPlugin.class);
        }

        return this.extPluginPluginProxy;
    }

    /**
     * 首次加载
     */
    protected void fillStaticData(String bizUnitId) {
        // 应用id
        FormShowParameter parameter = getView().getFormShowParameter();
        // The application id comes only from the bizappid custom parameter; without it the method
        // shows a tip and returns before the tree or page cache is touched, so renderFormPage
        // later finds no focus unit and falls back to ALL.
        String bizAppId = (String) parameter.getCustomParam(KEY_BIZAPPID);
        if (StringUtils.isBlank(bizAppId)) {
            getView().showTipNotification(ResManager.loadKDString("请先创建业务应用。",
                "AbstractCdpAppDetailPlugin_0", BOS_CUSTOM_DEVPORTAL_PLUGIN));
            return;
        }

        // 业务应用对象
        DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache(bizAppId, BOS_DEVPORTAL_BIZAPP,
            "id,name,type,isv,bizcloud.id");
        // A missing application record also ends the method early, with nothing cached and no tree
        // built.
        if (appObj == null) {
            getView().showErrorNotification(
                String.format(ResManager.loadKDString("业务应用不存在。应用 id：%s", "AbstractCdpAppDetailPlugin_1",
                    BOS_CUSTOM_DEVPORTAL_PLUGIN), bizAppId));
            return;
        }

        // The cached id comes from the loaded record rather than the raw parameter, and the cloud
        // id is read through the bizcloud reference; both are kept in the page cache for later
        // event handlers.
        String id = appObj.getString("id");
        String bizCloudId = appObj.getString("bizcloud.id");
        getPageCache().put(KEY_BIZAPPID, id);
        getPageCache().put(BIZCLOUDID, bizCloudId);

        // 当前开发者非应用的创建者，需要做相关权限限制
        String currentIsv = ISVService.getISVInfo().getId();
        String type = appObj.getString("type");
        String isv = appObj.getString("isv");

        // Tree icon ownership is a plain equality test between the current developer's isv and the
        // application's isv, while the button visibility at the end of this method uses
        // isOwnerApp, which asks AppUtils and caches its answer.
        boolean isOwnerApp = StringUtils.equals(currentIsv, isv);
        boolean isExtApp = EXT_TYPE.equals(type);
        // 初始化树结构
        String codeManageType = DevportalCommonUtil.getCodeManageType();
        // Only the code management type "git" can turn on the code-manage icon in the tree; svn
        // and other values never do.
        boolean isGitManageType = "git".equals(codeManageType);
        // Units come back sorted by seq in a LinkedHashMap, and that order is kept when nodes are
        // created and linked below.
        Map<String, Map<String, Object>> bizUnits = getBizUnits(bizAppId, true);

        // Root node with id ALL and a blank parent id; units that have no parent are later given
        // ALL as their parent id.
        TreeNode root = new TreeNode("", ALL,
                ResManager.loadKDString("全部", "AbstractCdpAppDetailPlugin_2", BOS_CUSTOM_DEVPORTAL_PLUGIN));
        if(bizUnits != null && bizUnits.size() > 0) {
            Map<String, TreeNode> unitNodes = new LinkedHashMap<>(bizUnits.size());

            // First pass: create one node per unit with its parent id and operation icons, without
            // linking yet, because a child may be visited before its parent.
            bizUnits.forEach((unitId, unitMap) -> {
                String parentId = (String)unitMap.get("parentid");
                if (StringUtils.isBlank(parentId)) {
                    parentId = ALL;
                }

                String unitName = (String)unitMap.get("name");
                TreeNode subNode = new TreeNode(parentId, unitId, unitName);
                String unitType = (String)unitMap.get("unittype");
                // Unit types "2" and "3" get a different node icon; all other unit types keep the
                // default icon.
                if ("2".equals(unitType) || "3".equals(unitType)) {
                    subNode.setIcon("kdfont kdfont-kuo11");
                }

                unitNodes.put(unitId, subNode);
                SuffixIconProps treeGroupOpIcon = this.getTreeGroupOpIcon(unitMap, isOwnerApp, isExtApp, isGitManageType);
                subNode.setSuffixIconProps(treeGroupOpIcon);
            });

            // Second pass: each node goes under its parent when the parent is another unit in
            // unitNodes, otherwise under the root. Example: unit B with parentid A is added to A;
            // unit A with a blank parent id got ALL, which is not a key in unitNodes, so A is
            // added to the root. Siblings keep the seq order of the map.
            for (Map.Entry<String, TreeNode> nodeEntry : unitNodes.entrySet()) {
                TreeNode node = nodeEntry.getValue();
                TreeNode parentNode = unitNodes.get(node.getParentid());
                if (parentNode != null) {
                    parentNode.addChild(node);
                } else {
                    root.addChild(node);
                }
            }
        }

        // A blank requested unit id focuses the root node.
        if (StringUtils.isBlank(bizUnitId)) {
            bizUnitId = ALL;
        }
        TreeView treeView = getView().getControl(TREEVIEWAP);
        treeView.addNode(root);
        // Looks up the requested node in the built tree, refreshes the root on the client, focuses
        // that node without loading children, and expands from the ALL root.
        TreeNode focusNode = root.getTreeNode(bizUnitId);
        treeView.updateNode(root);
        treeView.focusNodeWithoutChildren(focusNode);
        treeView.expand(ALL);

        // Caching the focus id and the serialized tree lets later handlers use them without
        // rebuilding; renderFormPage reads KEY_FOCUSUNITID.
        getPageCache().put(KEY_FOCUSUNITID, bizUnitId);
        getPageCache().put(KEY_CACHE_TREENODE, SerializationUtils.toJsonString(root));

        // 是否为当前isv的应用，根据此控制按钮的可见性
        boolean isOwner = isOwnerApp(bizAppId);
        // The extend-object button needs an owned extension application, while the new-object
        // button needs ownership only.
        boolean extBtnVi = isOwner && isExtApp;

        getView().setVisible(extBtnVi, KEY_EXTOBJ);
        getView().setVisible(isOwner, KEY_NEW_OBJ);
    }

    /**
     * 构建业务单元树节点的操作图标
     *
     * @param unitMap       业务单元
     * @param isOwner       当前开发者是否为应用创建者
     * @param isExtApp      当前应用是否为扩展应用
     * @param isGitManageType 是否为 git 管理模式
     */
    private SuffixIconProps getTreeGroupOpIcon(Map<String, Object> unitMap, boolean isOwner, boolean isExtApp, boolean isGitManageType) {
        // Ownership and application type decide the icons. Example: an owner of an extension
        // application gets edit and delete only on units of type "3", while an owner of any other
        // application gets them on every unit. The code-manage icon additionally needs git mode
        // and DCS mode off.
        String unitType = (String) unitMap.get("unittype");
        // 代码管理入口显示元素：当前开发者为应用创建者，且非扩展应用或业务单元类型为 3
        boolean codeManageTypeVi = isOwner && isGitManageType && (!isExtApp || "3".equals(unitType))
            && !Boolean.TRUE.toString().equals(getPageCache().get(DCS_MODE));
        // 可进行编辑和删除的入口显示元素：当前开发者为应用创建者，且非扩展应用或业务单元类型为 3
        boolean otherIconVi = isOwner && (!isExtApp || "3".equals(unitType));
        // Icons are appended in a fixed order of code-manage, edit, delete; an empty list still
        // becomes a SuffixIconProps, so every node gets one.
        List<SuffixIcon> groupOpIcons = new ArrayList<>(3);

        if (codeManageTypeVi) {
            SuffixIcon suffixIcon = new SuffixIcon();
            suffixIcon.setId(KEY_CODEMANAGE);
            suffixIcon.setName("kdfont kdfont-git4");
            groupOpIcons.add(suffixIcon);
        }

        if (otherIconVi) {
            SuffixIcon editUnitIcon = new SuffixIcon();
            editUnitIcon.setId(KEY_EDITUNIT);
            editUnitIcon.setName("kdfont kdfont-bianjixiugai2");
            groupOpIcons.add(editUnitIcon);

            SuffixIcon deleteUniIcon = new SuffixIcon();
            deleteUniIcon.setId(KEY_DELETEEUNIT);
            deleteUniIcon.setName("kdfont kdfont-shanchu16");
            groupOpIcons.add(deleteUniIcon);
        }
        return new SuffixIconProps(groupOpIcons, 0, true);
    }

    /**
     * 渲染树下方表格
     *
     * @param focusFormId 聚焦表单 id, 为空则不聚焦
     */
    protected void renderFormPage(String focusFormId) {
        // The application id comes from the custom parameter and the focus unit from the page
        // cache written by fillStaticData; a blank focus means all units.
        String bizAppId = (String) getView().getFormShowParameter().getCustomParam(KEY_BIZAPPID);
        String focusUnitId = this.getPageCache().get(KEY_FOCUSUNITID);
        if (StringUtils.isBlank(focusUnitId)) {
            focusUnitId = ALL;
        }
        // loadPages returns an empty list when nothing matches, and then the search filter and the
        // unit sort are both skipped.
        List<PageItem> pageItems = this.loadPages(focusUnitId, bizAppId);

        if (!pageItems.isEmpty()) {
            String searchFormContent = this.getPageCache().get(SEARCH_FORM_CONTENT);
            if (StringUtils.isNotBlank(searchFormContent)) {
                // A page survives the search when its name or its number contains the text; a null
                // name or number just fails that half of the test.
                pageItems = pageItems.stream().filter((pageItem) ->
                    (pageItem.name != null && pageItem.name.contains(searchFormContent))
                        || (pageItem.number != null && pageItem.number.contains(searchFormContent))).collect(Collectors.toList());
            }
            Map<String, Map<String, Object>> bizUnits = this.getBizUnits(bizAppId, true);
            if (bizUnits != null && !bizUnits.isEmpty()) {
                // Each unit id is mapped to its position in the seq-ordered unit map and pages are
                // sorted by that position. List.sort is stable, so the unit-then-number order from
                // the query is kept inside each unit, and pages whose unit is not in the map go
                // last via Integer.MAX_VALUE. Example: units U1 and U2 get 0 and 1, so pages of U2
                // with numbers a and b stay a, b after every page of U1.
                Map<String, Integer> unitOrder = new HashMap<>(bizUnits.size());
                int i = 0;
                for (String unitId : bizUnits.keySet()) {
                    unitOrder.put(unitId, i);
                    i++;
                }
                // 根据业务单元排序
                pageItems.sort(Comparator.comparingInt((pageItem) ->
                    unitOrder.getOrDefault(pageItem.bizUnitId, Integer.MAX_VALUE)));
            }
        }
        // DCS diff numbers are loaded only when DCS is enabled; otherwise the empty set marks no
        // card as different.
        boolean dcsMode = DCSApiHandleUtil.checkDcsEnable();
        Set<String> dcsDiffFormNumberSet = Collections.emptySet();
        if (dcsMode) {
            dcsDiffFormNumberSet = DCSApiHandleUtil.loadDcsDiffFormNumberByBizAppId(bizAppId);
        }
        // Both views are refilled from the same list, so row i of the card entry and of the grid
        // describe the same page; the visibility step runs after both so it sees the new rows.
        this.cardEntrySetData(pageItems, focusFormId,dcsDiffFormNumberSet);
        this.gridEntrySetData(pageItems);

        this.setEntryViewVisible();

        // The no-data text depends on the application type; the label's panel visibility is set in
        // setEntryViewVisible.
        Label label = getView().getControl("nodatatip");
        if (label != null) {
            boolean isExtApp = this.isExtApp(bizAppId);
            String noDataTip = isExtApp
                ? ResManager.loadKDString("暂无对象，请扩展、新建或继承对象", "AbstractCdpAppDetailPlugin_3", BOS_CUSTOM_DEVPORTAL_PLUGIN)
                : ResManager.loadKDString("暂无对象，请新建对象", "AbstractCdpAppDetailPlugin_4", BOS_CUSTOM_DEVPORTAL_PLUGIN);

            label.setText(noDataTip);
        }
    }

    protected void setEntryViewVisible() {

        // Emptiness is judged from the card entry alone; the grid is filled from the same list, so
        // both have the same row count.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        boolean hasData = !CollectionUtils.isEmpty(entryEntity);

        String currentEntryView = getPageCache().get(CURRENT_ENTRY_VIEW);
        if (StringUtils.isBlank(currentEntryView)) {
            currentEntryView = KEY_FLEX_GRID;
            this.getPageCache().put(CURRENT_ENTRY_VIEW, currentEntryView);
        }

        // Only the chosen view is shown, and only when there are rows; with no rows both views
        // hide and the no-data panel shows.
        boolean gridViewVisible = KEY_FLEX_GRID.equals(currentEntryView) && hasData;
        boolean cardViewVisible = KEY_FLEX_CARD.equals(currentEntryView) && hasData;
        getView().setVisible(gridViewVisible, KEY_GRID_ENTRYENTITY + "flex");
        getView().setVisible(cardViewVisible, KEY_ENTRYENTITY);
        getView().setVisible(!hasData, "nodatatipflex");

        // The chosen view's toggle gets a blue background with a white icon and the other a white
        // background with a blue icon. Example: with the grid view chosen, gridiconflex gets the
        // blue background, btngrid white font, cardiconflex the white background and btncard blue
        // font; the initial values below are the card-view case.
        String blueFlexKey = KEY_FLEX_CARD;
        String whiteIconKey = KEY_BTN_CARD;
        String whiteFlexKey = KEY_FLEX_GRID;
        String blueIconKey = KEY_BTN_GRID;
        if (KEY_FLEX_GRID.equals(currentEntryView)) {
            blueFlexKey = KEY_FLEX_GRID;
            whiteIconKey = KEY_BTN_GRID;
            whiteFlexKey = KEY_FLEX_CARD;
            blueIconKey = KEY_BTN_CARD;
        }
        Map<String, Object> blueBgColorMeta = new HashMap<>();
        blueBgColorMeta.put("bc", "#5582F3");
        Map<String, Object> whiteBgColorMeta = new HashMap<>();
        whiteBgColorMeta.put("bc", "#FFFFFF");
        Map<String, Object> blueColorMeta = new HashMap<>();
        blueColorMeta.put("fc", "#5582F3");
        Map<String, Object> whiteColorMeta = new HashMap<>();
        whiteColorMeta.put("fc", "#FFFFFF");

        getView().updateControlMetadata(blueFlexKey, blueBgColorMeta);
        getView().updateControlMetadata(whiteIconKey, whiteColorMeta);
        getView().updateControlMetadata(whiteFlexKey, whiteBgColorMeta);
        getView().updateControlMetadata(blueIconKey, blueColorMeta);
    }

    /**
     * Routes the bind-data event by control: the card entry keyed entryentity and the grid keyed
     * gridentryentity; any other control is ignored.
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent event) {

        Object source = event.getSource();
        if (source instanceof CardEntry && KEY_ENTRYENTITY.equals(((CardEntry) source).getKey())) {
            cardEntryBindData(event);
        } else if (source instanceof EntryGrid && KEY_GRID_ENTRYENTITY.equals(((EntryGrid) source).getKey())) {
            gridEntryBindData(event);
        }
    }

    /**
     * A page whose form id differs from its entity id is a layout on another entity: bill and base
     * form models become PCLayout and the mobile bill model MobileLayout. Example: formId F1,
     * entityId E1 and BillFormModel give PCLayout; with equal ids the model type is returned
     * unchanged, as are all other model types.
     */
    private String convertModelType(PageItem pageItem) {
        String modelType = pageItem.modelType;
        if (!StringUtils.equals(pageItem.formId, pageItem.entityId)) {
            if ("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType)) {
                modelType = "PCLayout";
            } else if ("MobileBillFormModel".equals(modelType)) {
                modelType = "MobileLayout";
            }
        }
        return modelType;
    }

    /**
     * 表格填充数据
     */
    private void gridEntrySetData(List<PageItem> pageItems) {
        // Deleting between beginInit and endInit clears the old rows without firing change events;
        // new rows are then created in one batch.
        this.getModel().beginInit();
        this.getModel().deleteEntryData(KEY_GRID_ENTRYENTITY);
        this.getModel().endInit();

        if (!pageItems.isEmpty()) {
            this.getModel().batchCreateNewEntryRow(KEY_GRID_ENTRYENTITY, pageItems.size());
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(KEY_GRID_ENTRYENTITY);

            // Rows are filled by index, which depends on batchCreateNewEntryRow having created
            // exactly pageItems.size() rows in list order.
            for (int i = 0; i < entryEntity.size(); ++i) {
                DynamicObject dynamicObject = entryEntity.get(i);
                PageItem pageItem = pageItems.get(i);
                dynamicObject.set(KEY_GRID_NUMBER, pageItem.number);
                dynamicObject.set(KEY_GRID_NAME, pageItem.name);
                // The grid stores the converted model type, and gridEntryPackageData reads this
                // value back, so its checks see PCLayout or MobileLayout for layout pages.
                String modelType = this.convertModelType(pageItem);
                dynamicObject.set(KEY_GRID_MODELTYPE, modelType);
                dynamicObject.set(KEY_GRID_BIZUNITNAME, pageItem.bizUnitName);
                dynamicObject.set(KEY_GRID_MODIFIER, pageItem.modifierName);
                dynamicObject.set(KEY_GRID_MODIFIERAVATAR, pageItem.modifierAvatar);
                dynamicObject.set(KEY_GRID_MODIFYDATE, pageItem.modifyDate);
                String type = pageItem.type;
                // Source and status are stored as code strings: source EXT_TYPE for extension pages and
                // NEW_TYPE otherwise, status "1" when enabled and "0" when not;
                // gridEntryPackageData decodes status by comparing with "1".
                String gridFormSource = EXT_TYPE.equals(type) ? EXT_TYPE : NEW_TYPE;
                dynamicObject.set(KEY_GRID_SOURCE, gridFormSource);
                String gridFormStatus = pageItem.enable ? "1" : "0";
                dynamicObject.set(KEY_GRID_ISENABLE, gridFormStatus);
                dynamicObject.set(KEY_GRID_ISV, pageItem.isv);
                dynamicObject.set(KEY_GRID_ISCOLLECTED, pageItem.isCollected);
                dynamicObject.set(KEY_GRID_TYPE, pageItem.type);
                dynamicObject.set(KEY_GRID_ISENABLEEXTENDED, pageItem.isEnableExtended);
                dynamicObject.set(KEY_GRID_ISENABLEINHERIT, pageItem.isEnableInherit);
                dynamicObject.set(KEY_GRID_FORMID, pageItem.formId);
                dynamicObject.set(KEY_GRID_ENTITYID, pageItem.entityId);
            }
        }
        // updateView sends all of the new grid rows to the client in one refresh.
        this.getView().updateView(KEY_GRID_ENTRYENTITY);
    }

    /**
     * 卡片视图数据绑定
     */
    private void cardEntrySetData(List<PageItem> pageItems, String focusFormId, Set<String> dcsDiffFormNumberSet) {
        this.getModel().beginInit();
        this.getModel().deleteEntryData(KEY_ENTRYENTITY);
        this.getModel().endInit();
        // Stays -1 unless a row's form id equals focusFormId; if several rows match, the last one
        // wins.
        int focusFormIndex = -1;

        if (!pageItems.isEmpty()) {
            this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, pageItems.size());
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(KEY_ENTRYENTITY);

            for (int i = 0; i < entryEntity.size(); ++i) {
                DynamicObject dynamicObject = entryEntity.get(i);
                PageItem pageItem = pageItems.get(i);
                dynamicObject.set(KEY_NAME, pageItem.name);
                dynamicObject.set(KEY_FORMID, pageItem.formId);
                dynamicObject.set(ENTITYID, pageItem.entityId);
                dynamicObject.set(KEY_BIZUNITID, pageItem.bizUnitId);
                dynamicObject.set(KEY_NUMBER, pageItem.number);
                String modelType = this.convertModelType(pageItem);
                dynamicObject.set(KEY_MODELTYPE, modelType);
                dynamicObject.set(KEY_PARENTNUMBER, pageItem.parentNumber);
                dynamicObject.set(KEY_MODIFIER, pageItem.modifierName);
                dynamicObject.set(KEY_MODIFYDATE, pageItem.modifyDate);
                dynamicObject.set(KEY_ISCOLLECTED, pageItem.isCollected);
                dynamicObject.set(KEY_ISENABLEEXTENDED, pageItem.isEnableExtended);
                dynamicObject.set(KEY_ISENABLEINHERIT, pageItem.isEnableInherit);
                dynamicObject.set(KEY_ISENABLE, pageItem.enable);
                dynamicObject.set(KEY_TYPE, pageItem.type);
                dynamicObject.set(KEY_ISV, pageItem.isv);
                // A card is marked different when its number is in the DCS diff set; with DCS off
                // the set is empty and every card gets false.
                dynamicObject.set(KEY_DCS_DIFF_STATUS, dcsDiffFormNumberSet.contains(pageItem.number));
                if (StringUtils.equals(focusFormId, pageItem.formId)) {
                    focusFormIndex = i;
                }
            }
        }

        // The focus index is cached only when a row was selected; otherwise any old index is
        // removed so it cannot point at a row of the previous list.
        this.getView().updateView(KEY_ENTRYENTITY);
        if (focusFormIndex != -1) {
            CardEntry cardEntry = this.getControl(KEY_ENTRYENTITY);
            cardEntry.selectRows(focusFormIndex);
            this.getPageCache().put(KEY_FOCUSFORMINDEX, String.valueOf(focusFormIndex));
        } else {
            this.getPageCache().remove(KEY_FOCUSFORMINDEX);
        }
    }

    /**
     * 表格控制按钮
     */
    private void gridEntryBindData(EntryGridBindDataEvent event) {

        // Column visibility applies to the whole grid, not per row: the git column shows in git
        // mode and the svn column in svn mode, both only for the owner with DCS off, while the DCS
        // column shows exactly when DCS mode is on.
        String bizAppId = (String) getView().getFormShowParameter().getCustomParam(KEY_BIZAPPID);
        if (StringUtils.isBlank(bizAppId)) {
            getView().showErrorNotification(
                ResManager.loadKDString("请先创建业务应用。", "AbstractCdpAppDetailPlugin_0", BOS_CUSTOM_DEVPORTAL_PLUGIN));
            return;
        }
        boolean isOwnerApp = this.isOwnerApp(bizAppId);
        String codeManageType = DevportalCommonUtil.getCodeManageType();
        boolean dcsMode = Boolean.TRUE.toString().equals(getPageCache().get(DCS_MODE));
        boolean gitOperationVi = "git".equals(codeManageType) && isOwnerApp && !dcsMode;
        boolean svnOperationVi = "svn".equals(codeManageType) && isOwnerApp && !dcsMode;
        EntryGrid entryGrid = getView().getControl(KEY_GRID_ENTRYENTITY);
        entryGrid.setColumnProperty(KEY_GRID_GITOPERATE, "vi", gitOperationVi);
        entryGrid.setColumnProperty(KEY_GRID_SVNOPERATE, "vi", svnOperationVi);
        entryGrid.setColumnProperty(KEY_GRID_DCSOPERATE, "vi", dcsMode);
    }

    /**
     * 卡片视图按钮操作绑定事件
     */
    private void cardEntryBindData(EntryGridBindDataEvent event) {

        // Without an application id the card gets no groups and no per-row icon settings; only an
        // error is shown.
        String bizAppId = (String) getView().getFormShowParameter().getCustomParam(KEY_BIZAPPID);

        if (StringUtils.isBlank(bizAppId)) {
            getView().showErrorNotification(
                ResManager.loadKDString("请先创建业务应用。", "AbstractCdpAppDetailPlugin_0", BOS_CUSTOM_DEVPORTAL_PLUGIN));
            return;
        }
        // Refills the drop-down items of the more menu and of the DCS, git or svn menu before any
        // row is processed.
        setVectorDropItem();
        List<RowDataEntity> rows = event.getRows();
        /* 是否为当前isv的应用，根据此控制按钮的可见性 */
        boolean isOwner = isOwnerApp(bizAppId);
        String currentIsv = ISVService.getISVInfo().getId();
        boolean isExtApp = isExtApp(bizAppId);
        // Group rows are built from the unit map: one per unit when the tree focus is ALL,
        // otherwise only the focused unit.
        Map<String, Map<String, Object>> bizUnits = getBizUnits(bizAppId, true);
        // 创建分组行
        List<CardGroupRow> groupRows = buildGroupRows(bizUnits, isOwner, isExtApp);

        // Collects, per unit id, the indexes of the event rows that belong to that unit; these
        // become each group's row indexes.
        Map<String, List<Integer>> groupsRowIdxs = new HashMap<>(10);

        if (rows != null && !rows.isEmpty()) {
            // The lock switch and the set of locked form numbers are read once per event through
            // ThreadCache keys, not once per row.
            boolean enableLockForm = isEnableLockForm();
            CardEntry cardEntry = getView().getControl(KEY_ENTRYENTITY);
            Set<String> allLockForm = getAllLockForm();
            for (int i = 0; i < rows.size(); i++) {
                RowDataEntity rowDataEntity = rows.get(i);
                if (rowDataEntity.getDataEntity() != null) {
                    DynamicObject dataEntity = rowDataEntity.getDataEntity();
                    String pageUnitId = dataEntity.getString(KEY_BIZUNITID);
                    String pageNumber = dataEntity.getString(KEY_NUMBER);
                    // 每个单元显示的对象应该是该业务单元下的所有业务对象
                    List<Integer> rowIdxs = groupsRowIdxs.computeIfAbsent(pageUnitId, k -> new ArrayList<>(10));
                    rowIdxs.add(i);
                    // With locking on, a locked form shows the lock icon and an unlocked one the
                    // unlock icon; with locking off both are hidden.
                    if(enableLockForm){
                        boolean isLock = allLockForm.contains(pageNumber);
                        cardEntry.setChildVisible(isLock, i, KEY_LOCK);
                        cardEntry.setChildVisible(!isLock, i, KEY_UNLOCK);
                    } else {
                        cardEntry.setChildVisible(Boolean.FALSE, i, KEY_LOCK, KEY_UNLOCK);
                    }
                    hideEntryOpIcon(dataEntity, i, isOwner, isExtApp, currentIsv);
                }
            }
        }

        // Groups without any row are removed through the iterator, since removing from the list
        // inside a for-each loop would throw ConcurrentModificationException. A row whose unit has
        // no group row keeps its index but appears in no group.
        for (Iterator<CardGroupRow> it = groupRows.iterator(); it.hasNext();){
            CardGroupRow groupRow = it.next();
            List<Integer> rowIdxs = groupsRowIdxs.get(groupRow.getId());
            if (rowIdxs != null) {
                groupRow.setRowIdxs(rowIdxs.toArray(new Integer[]{}));
            } else {
                // 删除业务单元下面没有对象的分组
                it.remove();
            }
        }

        // The group list reaches the client through the event data under the key groups.
        event.getData().put("groups", groupRows);
        Map<String, Object> meta = new HashMap<>();
        // 实现分组展开收起
        meta.put("igp", true);
        getView().updateControlMetadata("cardentryviewap", meta);
    }

    /**
     * Runs for each operation-column cell; it rebuilds a PageItem from the grid row so the grid
     * and the card view share the same genOperateItemVisible rules.
     */
    protected void gridEntryPackageData(PackageDataEvent event) {
        if (event.getSource() instanceof OperationColumn) {

            DynamicObject row = event.getRowData();
            String bizAppId = (String) getView().getFormShowParameter().getCustomParam(KEY_BIZAPPID);
            if (StringUtils.isBlank(bizAppId)) {
                getView().showErrorNotification(
                    ResManager.loadKDString("请先创建业务应用。", "AbstractCdpAppDetailPlugin_0", BOS_CUSTOM_DEVPORTAL_PLUGIN));
                return;
            }
            /* 是否为当前isv的应用，根据此控制按钮的可见性 */
            boolean isOwner = isOwnerApp(bizAppId);
            String currentIsv = ISVService.getISVInfo().getId();
            boolean isExtApp = isExtApp(bizAppId);
            PageItem pageItem = new PageItem();
            pageItem.isv = row.getString(KEY_GRID_ISV);
            pageItem.isCollected = row.getBoolean(KEY_GRID_ISCOLLECTED);
            pageItem.type = row.getString(KEY_GRID_TYPE);
            pageItem.modelType = row.getString(KEY_GRID_MODELTYPE);
            pageItem.isEnableExtended = row.getBoolean(KEY_GRID_ISENABLEEXTENDED);
            pageItem.isEnableInherit = row.getBoolean(KEY_GRID_ISENABLEINHERIT);
            pageItem.formId = row.getString(KEY_GRID_FORMID);
            pageItem.entityId = row.getString(KEY_GRID_ENTITYID);
            pageItem.number = row.getString(KEY_GRID_NUMBER);
            // Status was written as "1" or "0" by gridEntrySetData, so only "1" counts as
            // enabled.
            pageItem.enable = "1".equals(row.getString(KEY_GRID_ISENABLE));

            OperateItemVisible operateItemVisible = genOperateItemVisible(pageItem, isOwner, isExtApp, currentIsv);

            OperationColumn operationColumn = (OperationColumn) event.getSource();
            String key = operationColumn.getKey();

            // gridformop holds the per-row layout and lock items and gridmoreoperate the move,
            // export, enable, disable, copy, collect and delete items; in both cases the format
            // value is a list of OperationColItem changed in place.
            switch (key) {
                case "gridformop":
                    @SuppressWarnings ("unchecked")
                    List<OperationColItem> opItems = (List<OperationColItem>) event.getFormatValue();
                    for (OperationColItem opItem : opItems) {

                        switch (opItem.getOperationKey()) {
                            case KEY_MORELAYOUT:
                                opItem.setVisible(operateItemVisible.moreLayout);
                                break;
                            case KEY_LOCK:
                            case KEY_UNLOCK:
                                // Lock items follow the same rule as the card view: locked forms
                                // show lock, others unlock, and both hide when locking is off.
                                if(isEnableLockForm()){
                                    Set<String> allLockForm = getAllLockForm();
                                    boolean isLock = allLockForm.contains(pageItem.number);
                                    if(KEY_LOCK.equals(opItem.getOperationKey())){
                                        opItem.setVisible(isLock);
                                    } else {
                                        opItem.setVisible(!isLock);
                                    }
                                } else {
                                    opItem.setVisible(false);
                                }
                                break;
                            default:
                        }
                    }
                    break;
                case "gridmoreoperate":
                    @SuppressWarnings ("unchecked") List<OperationColItem> opItems2 =
                        (List<OperationColItem>) event.getFormatValue();
                    opItems2.forEach((opItem) -> {
                        switch (opItem.getOperationKey()) {
                            case KEY_MOREOP_MOVEPAGE:
                                opItem.setVisible(operateItemVisible.moreOp && operateItemVisible.moreOp_move);
                                break;
                            case KEY_MOREOP_EXPORTPAGE:
                                opItem.setVisible(operateItemVisible.moreOp && operateItemVisible.moreOp_export);
                                break;
                            // Enable shows for a disabled page and disable for an enabled one, and
                            // neither shows unless displayPublishIcon is true.
                            case KEY_ENABLE:
                                opItem.setVisible(operateItemVisible.displayPublishIcon && !pageItem.enable);
                                break;
                            case KEY_DISABLE:
                                opItem.setVisible(operateItemVisible.displayPublishIcon && pageItem.enable);
                                break;
                            case KEY_MOREOP_COPY:
                                opItem.setVisible(operateItemVisible.copyIcon);
                                break;
                            // In the grid, collected shows when the page is not in the user's
                            // shortcuts and uncollected when it is; both also need
                            // showPageContentIcon.
                            case KEY_COLLECTED:
                                opItem.setVisible(operateItemVisible.showPageContentIcon && !operateItemVisible.collectIcon);
                                break;
                            case KEY_UNCOLLECTED:
                                opItem.setVisible(operateItemVisible.showPageContentIcon && operateItemVisible.collectIcon);
                                break;
                            case KEY_DELETE:
                                opItem.setVisible(operateItemVisible.showPageContentIcon);
                                break;
                            default:
                                break;
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    protected void cardEntryPackageData(PackageDataEvent event) {
        // Acts only in DCS mode and only for the dcsdiff field; every other field keeps its
        // format.
        boolean dcsMode = Boolean.TRUE.toString().equals(getPageCache().get(DCS_MODE));
        if (!dcsMode) {
            return;
        }
        if (event.getSource() instanceof FieldEdit) {
            String key = ((FieldEdit) event.getSource()).getKey();

            if (KEY_DCS_DIFF_STATUS.equals(key)) {
                // A missing cell format map is replaced by a new one so the badge entries can be
                // merged; the map is always set back on the event, even when nothing was added.
                Map<String, Object> cellFmtMap = event.getCellFmtMap();
                if (cellFmtMap == null) {
                    cellFmtMap = new HashMap<>(10);
                }
                DynamicObject row = event.getRowData();
                Object val = row.get(KEY_DCS_DIFF_STATUS);
                if("true".equals(String.valueOf(val))) {
                    cellFmtMap.putAll(dcsDiff);
                }
                event.setCellFmtMap(cellFmtMap);
            }
        }
    }

    protected void showDiffTip() {
        // Needs DCS login information; without it the method returns and leaves the tip panel as
        // it was.
        Map<String, Object> loginInfo = DCSApiHandleUtil.getLoginInfoOrShow(this);
        if (loginInfo == null) {
            return;
        }
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String bizAppId = (String) parameter.getCustomParam(KEY_BIZAPPID);
        if (StringUtils.isBlank(bizAppId)) {
            return;
        }
        // A missing application or cloud gives blank numbers, and these are still passed to
        // checkMetaVersion with the scope app.
        DynamicObject bizAppObject = BusinessDataServiceHelper.loadSingleFromCache(bizAppId,
            BOS_DEVPORTAL_BIZAPP, "number,bizcloud");
        DynamicObject bizCloud = bizAppObject == null ? null : (DynamicObject) bizAppObject.get("bizcloud");
        String bizAppNumber = bizAppObject == null ? "" : (String) bizAppObject.get("number");
        String bizCloudNumber = bizCloud == null ? "" : bizCloud.getString("number");
        CustomApiResult result = DCSApiHandleUtil.checkMetaVersion(bizAppNumber, null,
            bizCloudNumber, "app");
        boolean hasDiff = false;
        String projectNumber = null;
        // Scans the result list for the first entry whose versionResult is 1 and takes its
        // projectNumber; later entries are ignored. A null result, null data or an empty list
        // means no difference.
        if (result != null && result.getData() != null && !((List) result.getData()).isEmpty()) {
            for (Map<String, Object> resultDataMap : (List<Map<String, Object>>) result.getData()) {
                Integer versionResult = (Integer) resultDataMap.get("versionResult");
                if (versionResult != null && versionResult == 1) {
                    hasDiff = true;
                    projectNumber = (String) resultDataMap.get("projectNumber");
                    break;
                }
            }
        }

        // On a difference the cloud, app and project numbers are cached for a later diff filter
        // and the tip panel shows; otherwise the panel is hidden.
        if (hasDiff) {
            getPageCache().put("diffFilterCloudNumber", bizCloudNumber);
            getPageCache().put("diffFilterAppNumber", bizAppNumber);
            getPageCache().put("diffFilterProjectNumber", projectNumber);
            this.getView().setVisible(true, KEY_DCS_TIP_PANEL);
        } else {
            this.getView().setVisible(false, KEY_DCS_TIP_PANEL);
        }
    }

    /**
     * 是否开启表单锁定功能
     */
    private boolean isEnableLockForm(){
        // Locking is on only when the dev_form_lock parameter is Boolean true and the environment
        // is not production; a non-null value that is not a Boolean fails the cast. The result is
        // held in ThreadCache under a key made from this class's name.
        return (Boolean) ThreadCache.get(AbstractCdpAppDetailPlugin.class.getName() + ".isDevFormLock", () -> {
            Object devLock = DevportalVerify.getParameter("dev_form_lock");
            boolean isProductEnv = EnvTypeHelper.isProductEnv();
            return devLock != null && (Boolean) devLock && !isProductEnv;
        }, true);
    }

    @SuppressWarnings("unchecked")
    private Set<String> getAllLockForm(){
        // Numbers of all locked forms, held in ThreadCache under a key made from this class's
        // name; callers test page numbers against this set.
        return (Set<String>) ThreadCache.get(AbstractCdpAppDetailPlugin.class.getName() + ".getAllLockForm", () ->
           DevVerifyServiceHelper.getAllLockForm(), true);
    }

    /**
     * 是否为扩展应用
     *
     * @param bizAppId 应用id
     */
    private boolean isExtApp(String bizAppId) {
        // Cached in the page cache as "true" or "false", so the application is loaded only on the
        // first call per page; a missing application is cached as false.
        String isExtAppStr = this.getPageCache().get("isExtApp");
        if (StringUtils.isNotBlank(isExtAppStr)) {
            return Boolean.parseBoolean(isExtAppStr);
        } else {
            DynamicObject app = BusinessDataServiceHelper.loadSingle(bizAppId, BOS_DEVPORTAL_BIZAPP, "type");
            boolean isExtApp = false;
            if (app != null) {
                isExtApp = EXT_TYPE.equals(app.getString("type"));
            }
            this.getPageCache().put("isExtApp", String.valueOf(isExtApp));
            return isExtApp;
        }
    }

    private boolean isOwnerApp(String bizAppId) {
        // Same page-cache pattern as isExtApp: AppUtils decides ownership on the first call and
        // the stored string answers every later call.
        String isOwnerAppStr = this.getPageCache().get("isOwnerApp");
        if (StringUtils.isNotBlank(isOwnerAppStr)) {
            return Boolean.parseBoolean(isOwnerAppStr);
        } else {
            boolean isOwnerApp = AppUtils.checkResourceBelongsToCurDeveloper(bizAppId);
            this.getPageCache().put("isOwnerApp", String.valueOf(isOwnerApp));
            return isOwnerApp;
        }
    }

    /**
     * 顶部下拉按钮设置
     */
    private void setVectorDropItem() {
        // The more menu always gets copy, move and export. Then one code-management menu is
        // filled: the DCS menu in DCS mode, otherwise the git or svn menu by code management type;
        // any other type fills none.
        List<VectorDropItem> moreOpItems = new ArrayList<>();
        moreOpItems.add(new VectorDropItem(KEY_MOREOP_COPY, ResManager.loadKDString("复制", "CdpAppDetailOperatePlugin_11", BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        moreOpItems.add(new VectorDropItem(KEY_MOREOP_MOVEPAGE, ResManager.loadKDString("移动", "AbstractCdpAppDetailPlugin_5", BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        moreOpItems.add(new VectorDropItem(KEY_MOREOP_EXPORTPAGE, ResManager.loadKDString("导出", "AbstractCdpAppDetailPlugin_6", BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        Map<String, Object> items = new HashMap<>(1);
        items.put("items", moreOpItems);
        getView().updateControlMetadata(KEY_MOREOP, items);
        boolean dcsMode = Boolean.TRUE.toString().equals(getPageCache().get(DCS_MODE));
        if (dcsMode) {
            // dcs 模式
            setDcsOperation();
        } else {// 代码管理模式
            String codeManageType = DevportalCommonUtil.getCodeManageType();
            if ("git".equals(codeManageType)) {
                setGitOperation();
            } else if ("svn".equals(codeManageType)) {
                setSvnOperation();
            }
        }
    }

    /**
     * The DCS menu holds one pull item, keyed KEY_DCS_PAGE_PULL.
     */
    private void setDcsOperation() {
        List<VectorDropItem> codeManageItems = new ArrayList<>(5);
        codeManageItems.add(new VectorDropItem(KEY_DCS_PAGE_PULL, ResManager.loadKDString("拉取", "AbstractCdpAppDetailPlugin_10",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        Map<String, Object> items = new HashMap<>(1);
        items.put("items", codeManageItems);
        getView().updateControlMetadata(KEY_DCS_OPERATE_ICON, items);
    }

    /**
     * Git menu items in display order: commit, push, revert, pull and log; their keys are the git
     * entries of editOp and lightExt.
     */
    private void setGitOperation() {
        List<VectorDropItem> codeManageItems = new ArrayList<>(5);
        codeManageItems.add(new VectorDropItem(KEY_GITOPERATE_COMMIT, ResManager.loadKDString("提交", "AbstractCdpAppDetailPlugin_7",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_GITOPERATE_PUSH, ResManager.loadKDString("推送", "AbstractCdpAppDetailPlugin_8",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_GITOPERATE_REVERT, ResManager.loadKDString("还原", "AbstractCdpAppDetailPlugin_9",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_GITOPERATE_PULL, ResManager.loadKDString("拉取", "AbstractCdpAppDetailPlugin_10",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_GITOPERATE_LOG, ResManager.loadKDString("日志", "AbstractCdpAppDetailPlugin_11",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        Map<String, Object> items = new HashMap<>(1);
        items.put("items", codeManageItems);
        getView().updateControlMetadata(KEY_GITOPERATE, items);
    }

    /**
     * Seven svn menu items, each keyed by a KEY_SVNOPERATE constant, in the order they appear in
     * the menu; the same keys are listed in editOp and lightExt.
     */
    private void setSvnOperation() {
        List<VectorDropItem> codeManageItems = new ArrayList<>(5);
        codeManageItems.add(new VectorDropItem(KEY_SVNOPERATE_SVNDIFF, ResManager.loadKDString("比较", "AbstractCdpAppDetailPlugin_12",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_SVNOPERATE_SVNLOG, ResManager.loadKDString("日志", "AbstractCdpAppDetailPlugin_11",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_SVNOPERATE_SVNREVERT, ResManager.loadKDString("更新", "AbstractCdpAppDetailPlugin_13",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_SVNOPERATE_SVNDELETE, ResManager.loadKDString("删除", "AbstractCdpAppDetailPlugin_14",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_SVNOPERATE_SVNLOCK, ResManager.loadKDString("锁定", "AbstractCdpAppDetailPlugin_15",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_SVNOPERATE_SVNUNLOCK, ResManager.loadKDString("解锁", "AbstractCdpAppDetailPlugin_16",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        codeManageItems.add(new VectorDropItem(KEY_SVNOPERATE_SVNCLEAN, ResManager.loadKDString("清理", "AbstractCdpAppDetailPlugin_17",
            BOS_CUSTOM_DEVPORTAL_PLUGIN), true, false));
        Map<String, Object> items = new HashMap<>(1);
        items.put("items", codeManageItems);
        getView().updateControlMetadata(KEY_SVNOPERATE, items);
    }

    /**
     * 隐藏无关的操作按钮
     */
    private void hideEntryOpIcon(DynamicObject row, int index, boolean isOwner, boolean isExtApp, String currentIsv) {
        // Rebuilds a PageItem from the card row so the card and the grid share
        // genOperateItemVisible; the model type read here is the converted one stored by
        // cardEntrySetData.
        boolean isEnable = row.getBoolean(KEY_ISENABLE);
        PageItem pageItem = new PageItem();
        pageItem.isv = row.getString(KEY_ISV);
        pageItem.isCollected = row.getBoolean(KEY_ISCOLLECTED);
        pageItem.type = row.getString(KEY_TYPE);
        pageItem.modelType = row.getString(KEY_MODELTYPE);
        pageItem.isEnableExtended = row.getBoolean(KEY_ISENABLEEXTENDED);
        pageItem.isEnableInherit = row.getBoolean(KEY_ISENABLEINHERIT);
        pageItem.formId = row.getString(FORMID);
        pageItem.entityId = row.getString(ENTITYID);
        OperateItemVisible operateItemVisible = genOperateItemVisible(pageItem, isOwner, isExtApp, currentIsv);

        CardEntry cardEntry = getView().getControl(KEY_ENTRYENTITY);
        cardEntry.setChildVisible(operateItemVisible.extlab, index, "extlab");
        cardEntry.setChildVisible(operateItemVisible.extendIcon, index, KEY_EXTEND);
        cardEntry.setChildVisible(operateItemVisible.inheritIcon, index, "inherit");
        cardEntry.setChildVisible(operateItemVisible.copyIcon, index, KEY_MOREOP_COPY);
        cardEntry.setChildVisible(operateItemVisible.moreLayout, index, KEY_MORELAYOUT);
        // Publish icons: disable shows for an enabled page and enable for a disabled one; both are
        // hidden when displayPublishIcon is false.
        if (operateItemVisible.displayPublishIcon) {
            cardEntry.setChildVisible(isEnable, index, KEY_DISABLE);
            cardEntry.setChildVisible(!isEnable, index, KEY_ENABLE);
        } else {
            cardEntry.setChildVisible(false, index, KEY_DISABLE, KEY_ENABLE);
        }

        // With content icons allowed, collected shows for collected pages and uncollected for the
        // rest, while edit and delete are left unchanged; otherwise collect, uncollect, edit and
        // delete are all hidden.
        if (operateItemVisible.showPageContentIcon) {
            cardEntry.setChildVisible(operateItemVisible.collectIcon, index, KEY_COLLECTED);
            cardEntry.setChildVisible(!operateItemVisible.collectIcon, index, KEY_UNCOLLECTED);
        } else {
            cardEntry.setChildVisible(false, index, KEY_COLLECTED, KEY_UNCOLLECTED, KEY_EDIT, KEY_DELETE);
        }

        // The DCS icon shows on every card in DCS mode; git and svn icons need gitOp, DCS mode off
        // and the matching code management type.
        boolean dcsMode = Boolean.TRUE.toString().equals(getPageCache().get(DCS_MODE));
        cardEntry.setChildVisible(dcsMode, index, KEY_DCS_OPERATE_ICON);
        if (operateItemVisible.gitOp && !dcsMode) {
            boolean showGit = "git".equals(operateItemVisible.codeManageType);
            boolean showSvn = "svn".equals(operateItemVisible.codeManageType);
            cardEntry.setChildVisible(showGit, index, KEY_GITOPERATE);
            cardEntry.setChildVisible(showSvn, index, KEY_SVNOPERATE);
        } else {
            cardEntry.setChildVisible(Boolean.FALSE, index, KEY_GITOPERATE, KEY_SVNOPERATE);
        }
        // Move and export are set only while the more menu is visible; when it is hidden, their
        // earlier state is left as it was.
        cardEntry.setChildVisible(operateItemVisible.moreOp, index, KEY_MOREOP);
        if (operateItemVisible.moreOp) {
            cardEntry.setChildVisible(operateItemVisible.moreOp_move, index, KEY_MOREOP_MOVEPAGE);
            cardEntry.setChildVisible(operateItemVisible.moreOp_export, index, KEY_MOREOP_EXPORTPAGE);
        }
    }

    /**
     * 生成按钮的可见性的数据对象
     *
     * @param pageItem 当前Item对象
     * @param isOwner  当前开发者是否为应用创建者
     * @param isExtApp 当前应用是否为扩展应用
     * @return 数据对象 {@link OperateItemVisible}
     */
    private OperateItemVisible genOperateItemVisible(PageItem pageItem, boolean isOwner, boolean isExtApp, String currentIsv) {
        // Fresh flags for every call; nothing is cached between rows.
        OperateItemVisible operateItemVisible = new OperateItemVisible();
        String formIsv = pageItem.isv;
        // The form belongs to the current developer when the isv values match, or when the form
        // has no isv and the current isv equals the literal in this test. Example: current isv X
        // with a blank form isv gives false unless X is that literal.
        boolean sameIsv = StringUtils.equals(currentIsv, formIsv)
            || StringUtils.isBlank(formIsv) && "kingdee".equals(currentIsv);
        // 收藏入口显示元素：所有人都显示
        operateItemVisible.collectIcon = pageItem.isCollected;
        // Content icons need ownership and a type other than INH_TYPE, so INH_TYPE pages of an
        // owned application still hide edit, delete and collect.
        String type = pageItem.type;
        // 页面内容图标显示元素,编辑、删除：只有作为应用创建者可编辑，以上图标才显示
        operateItemVisible.showPageContentIcon = isOwner && !INH_TYPE.equals(type);
        operateItemVisible.extendIcon = false;
        String modelType = pageItem.modelType;
        boolean isEnableExtended = pageItem.isEnableExtended;
        // Extension needs an owned extension application, a model type other than PrintModel and
        // the form's isextended flag.
        operateItemVisible.extendIcon = isOwner && isExtApp && !"PrintModel".equals(modelType) && isEnableExtended;
        boolean isEnableInherited = pageItem.isEnableInherit;
        // Inheritance needs an owned extension application and a page not of EXT_TYPE; bill and
        // base form models need isinherit, report models need isextended. Example: owner,
        // extension application, BillFormModel, type NEW_TYPE and isinherit true give true; the
        // same page with type EXT_TYPE gives false.
        operateItemVisible.inheritIcon = isOwner && isExtApp && !EXT_TYPE.equals(type)
            && (("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType)) && isEnableInherited
            || "ReportFormModel".equals(modelType) && isEnableExtended);
        // Publish icons need ownership, a matching isv and an EXT_TYPE page.
        operateItemVisible.displayPublishIcon = isOwner && sameIsv && EXT_TYPE.equals(type);
        String formId = pageItem.formId;
        String entityId = pageItem.entityId;
        // Copy is limited to owned, same-isv, non-EXT_TYPE bill or base form models whose form id
        // equals the entity id, so layout pages never qualify.
        operateItemVisible.copyIcon = isOwner && sameIsv && !EXT_TYPE.equals(type) && StringUtils.equals(formId, entityId)
            && ("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType));

        operateItemVisible.codeManageType = DevportalCommonUtil.getCodeManageType();
        operateItemVisible.extlab = EXT_TYPE.equals(type);
        // ------更多布局代码-----
        operateItemVisible.moreLayout = "BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType);

        // --------------移动、导出、复制-------------
        operateItemVisible.moreOp = isOwner && sameIsv;
        // Move is hidden only for EXT_TYPE pages inside an extension application; export is always
        // allowed once the more menu shows.
        operateItemVisible.moreOp_move = !isExtApp || !EXT_TYPE.equals(type);
        operateItemVisible.moreOp_export = true;
        // Git or svn operations need ownership and a matching isv, a code management type other
        // than code or none, and DCS mode off.
        operateItemVisible.gitOp = isOwner && sameIsv && !"code".equals(operateItemVisible.codeManageType)
            && !"none".equals(operateItemVisible.codeManageType) && !Boolean.TRUE.toString().equals(getPageCache().get(DCS_MODE));
        return operateItemVisible;
    }

    /**
     * 构建分组展示
     *
     * @param bizUnits 业务单元
     * @param isOwner  当前开发者是否为应用创建者
     * @param isExtApp 当前应用是否为扩展应用
     */
    private List<CardGroupRow> buildGroupRows(Map<String, Map<String, Object>> bizUnits, boolean isOwner,
        boolean isExtApp) {
        // The focused unit is read from the tree control's state here, not from the page cache.
        List<CardGroupRow> groupRows = new ArrayList<>(bizUnits.size());
        DevportalCommonUtil.isGitManageType();
        String bizUnitId = this.getSelectBizUnitId();
        // With ALL or no focus there is one group per unit in seq order; otherwise only the
        // focused unit, or no group at all if that unit is not in the map.
        boolean selectAllUnit = KEY_ALL.equals(bizUnitId) || StringUtils.isBlank(bizUnitId);

        if (selectAllUnit) {
            // 全部业务单元
            bizUnits.forEach((id, unitMap) -> {
                CardGroupRow cardGroupRow = this.createGroupRow(unitMap, id);
                groupRows.add(cardGroupRow);
            });
        } else {
            Map<String, Object> unitMap = bizUnits.get(bizUnitId);
            if (unitMap != null) {
                CardGroupRow cardGroupRow = this.createGroupRow(unitMap, bizUnitId);
                groupRows.add(cardGroupRow);
            }
        }
        return groupRows;
    }

    /**
     * Uses the tree's focused node id, falling back to KEY_ALL when no node is focused.
     */
    private String getSelectBizUnitId() {
        TreeView treeView = getView().getControl(TREEVIEWAP);
        String focusNodeId = treeView.getTreeState().getFocusNodeId();
        return StringUtils.isBlank(focusNodeId) ? KEY_ALL : focusNodeId;
    }

    /**
     * Group rows carry the unit id and name and an empty operation list; row indexes are attached
     * later in cardEntryBindData.
     */
    private CardGroupRow createGroupRow(Map<String, Object> unitMap, String bizUnitId) {
        CardGroupRow cardGroupRow = new CardGroupRow();
        cardGroupRow.setId(bizUnitId);
        cardGroupRow.setName((String) unitMap.get("name"));
        cardGroupRow.setOps(Collections.emptyList());
        return cardGroupRow;
    }

    /**
     * 获取表单页面元数据
     */
    private List<PageItem> loadPages(String bizUnitId, String bizAppId) {
        // Queries every form whose bizappid equals the application, up to 100000 metadata rows,
        // narrowed to bizUnitId unless it is ALL.
        List<QFilter> qFilters = new ArrayList<>(8);
        QFilter qFilter = new QFilter("bizappid", "=", bizAppId);
        qFilters.add(qFilter);
        List<PageItem> pageItems = queryFormDesignMeta(0, 100000, qFilters, bizAppId, bizUnitId);
        if (pageItems != null && !pageItems.isEmpty()) {
            return pageItems;
        }
        return Collections.emptyList();
    }

    /**
     * 根据业务单元查询表单设计元数据
     */
    private List<PageItem> queryFormDesignMeta(int start, int limit, List<QFilter> formMetaFilters, String bizAppId,
        String bizUnitId) {
        // The application filter applies to the unit-to-form relation and is skipped for a blank
        // application id; a blank unit id becomes ALL, which adds no unit filter.
        List<QFilter> unitRelFormFilters = new ArrayList<>(2);
        if (StringUtils.isNotBlank(bizAppId)) {
            unitRelFormFilters.add(new QFilter(BIZAPP, "=", bizAppId));
        }
        if (StringUtils.isBlank(bizUnitId)) {
            bizUnitId = KEY_ALL;
        }
        if (!StringUtils.equals(KEY_ALL, bizUnitId)) {
            QFilter unitRelFormFilter = new QFilter("bizunit", "=", bizUnitId);
            unitRelFormFilters.add(unitRelFormFilter);
        }

        String orderBy = "number asc";
        String unitrelformFields = "bizapp,bizunit,form";
        String formMetaFields = "id,number,name,modeltype,basedatafield,type,parentid,createdate,modifydate,modifierid,"
            + "masterid,isextended,isinherit,enabled,isv";
        ORM orm = ORM.create();
        List<PageItem> pageItems = new ArrayList<>(10);
        // Shortcuts are limited to the current user, so isCollected reflects only that user's
        // shortcuts.
        long userId = RequestContext.get().getCurrUserId();
        QFilter shortcutFilter = new QFilter("user", "=", userId);
        QFilter[] shortcutFilters = new QFilter[] {shortcutFilter};
        String shortcutFields = "bizapp,bizpage";
        Set<Long> userIds = new HashSet<>();
        // All three data sets and the joined result are opened in try-with-resources, so they
        // close even if row mapping throws. start and limit apply to the metadata query before the
        // joins. Relations are inner-joined to metadata on form = id, dropping forms with no unit;
        // shortcuts are then left-joined on form = bizpage, so bizpage is non-null only for the
        // user's shortcuts. Rows come ordered by unit, then number.
        try (DataSet formMetaDataSet = orm.queryDataSet(BOS_FORMMETA, BOS_FORMMETA, formMetaFields,
            formMetaFilters.toArray(new QFilter[0]), orderBy, start, limit);
            DataSet unitRelFormDataSet = QueryServiceHelper.queryDataSet(BOS_DEVPORTAL_UNITRELFORM,
                BOS_DEVPORTAL_UNITRELFORM, unitrelformFields, unitRelFormFilters.toArray(new QFilter[0]),
                "form asc");
            DataSet shortcutDataSet = QueryServiceHelper.queryDataSet(BOS_DEVPORTAL_SHORTCUT, BOS_DEVPORTAL_SHORTCUT,
                shortcutFields, shortcutFilters, "bizpage asc");
            DataSet result = unitRelFormDataSet.join(formMetaDataSet, JoinType.INNER).on("form", "id")
                .select(new String[] {"bizunit", "form", "bizapp"},
                    new String[] {"id", "number", "name", "modeltype", "basedatafield", "type", "parentid",
                        "createdate", "modifydate", "modifierid", "masterid", "isextended", "isinherit", "enabled",
                        "isv"})
                .finish().join(shortcutDataSet, JoinType.LEFT).on("form", "bizpage")
                .select(new String[] {"id", "number", "name", "modeltype", "basedatafield", "type", "parentid",
                    "createdate", "modifydate", "modifierid", "masterid", "isextended", "isinherit", "enabled",
                    "bizunit", BIZAPP, "isv"},
                    new String[] {"bizpage"})
                .finish().orderBy(new String[] {"bizunit asc,number asc"})) {

            for (Row rs : result) {

                String modelType = rs.getString(MODELTYPE);
                String formId = rs.getString("id");
                String entityId = rs.getString("basedatafield");
                PageItem pageItem = new PageItem();
                pageItem.formId = formId;
                pageItem.entityId = entityId;
                pageItem.number = rs.getString(KEY_NUMBER);
                pageItem.name = rs.getString(KEY_NAME);
                pageItem.modelType = modelType;
                String type = rs.getString(KEY_TYPE);
                pageItem.type = StringUtils.isBlank(type) ? NEW_TYPE : type;
                pageItem.parentId = rs.getString("parentid");
                // The parent number is looked up through MetadataDao for each row that has a
                // parent id, one lookup per row.
                if (StringUtils.isNotBlank(pageItem.parentId)) {
                    pageItem.parentNumber = MetadataDao.getNumberById(pageItem.parentId);
                }
                pageItem.modifyDate = rs.getDate(KEY_MODIFYDATE);
                pageItem.modifierId = rs.getString("modifierid");
                // Modifier ids are collected for one batched name and avatar load after the loop;
                // the id must be numeric because Long.valueOf parses it.
                if (StringUtils.isNotBlank(pageItem.modifierId)) {
                    userIds.add(Long.valueOf(pageItem.modifierId));
                }

                pageItem.masterId = rs.getString(KEY_MASTERID);
                pageItem.isEnableExtended = rs.getBoolean("isextended");
                pageItem.isEnableInherit = rs.getBoolean("isinherit");
                pageItem.enable = rs.getBoolean(KEY_ENABLED);
                pageItem.bizUnitId = rs.getString("bizunit");
                pageItem.bizAppId = rs.getString(BIZAPP);
                pageItem.isv = rs.getString(KEY_ISV);

                // A page counts as collected when the left join found a shortcut row, seen as a
                // non-null bizpage.
                if (rs.getString(BIZAPP) != null && rs.getString("bizpage") != null) {
                    pageItem.isCollected = true;
                }
                pageItems.add(pageItem);
            }
        }
        // 按修改人id过滤用户
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", userIds.toArray())};
        // 批量加载
        Map<Object, DynamicObject> userObjects = BusinessDataServiceHelper.loadFromCache("bos_user", "id,name", filters);
        // 批量加载头像
        Map<Long, String> userAvatarPaths = UserServiceHelper.getUserAvatarPath(new ArrayList<>(userIds), true);
        // Names are keyed by the string form of each user's primary key so they can be matched
        // with the string modifierId.
        Map<String, String> userNameMap = new HashMap<>(userIds.size());
        if (userObjects != null) {
            userObjects.forEach((pk, userObject) -> {
                userNameMap.put(String.valueOf(pk), userObject.getString(KEY_NAME));
            });
        }

        Map<String, Map<String, Object>> bizUnits = this.getBizUnits(bizAppId, true);
        pageItems.forEach((pageItem) -> {
            // A modifier id with no loaded user record falls back to a localized default name.
            if (!StringUtils.isBlank(pageItem.modifierId)) {
                String userName = userNameMap.get(pageItem.modifierId);
                if (userName != null) {
                    pageItem.modifierName = userName;
                } else {
                    pageItem.modifierName = ResManager.loadKDString("管理员", "AbstractCdpAppDetailPlugin_18", BOS_CUSTOM_DEVPORTAL_PLUGIN);
                }

                String avatar = userAvatarPaths.get(Long.parseLong(pageItem.modifierId));
                if (StringUtils.isNotBlank(avatar)) {
                    pageItem.modifierAvatar = avatar;
                } else {
                    // A missing avatar becomes a default image under the domain context URL, with
                    // a slash inserted when the URL has no trailing one.
                    avatar = "images/pc/emotion/default_person_82_82.png";
                    String domainContextUrl = UrlService.getDomainContextUrl();
                    if (!domainContextUrl.endsWith("/")) {
                        domainContextUrl = domainContextUrl + "/";
                    }

                    avatar = domainContextUrl + avatar;
                    pageItem.modifierAvatar = avatar;
                }
            }

            // Unit names come from the same ThreadCache-backed unit map used for sorting; a unit
            // missing from the map leaves bizUnitName null.
            if (StringUtils.isNotBlank(pageItem.bizUnitId)) {
                Map<String, Object> bizUnit = bizUnits.get(pageItem.bizUnitId);
                if (bizUnit != null) {
                    pageItem.bizUnitName = (String) bizUnit.get(KEY_NAME);
                }
            }
        });

        return pageItems;
    }

    /**
     * 业务单元列表
     *
     * @param bizAppId  应用id
     * @param sortBySeq 是否按序号排序
     * @return 业务单元，以业务单元id为key，元数据对象为value的键值对集合
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Map<String, Object>> getBizUnits(String bizAppId, boolean sortBySeq) {
        // Memoised in ThreadCache under a key made of the class name and the sortBySeq flag. While
        // loading, devportal.isCustomDev is put in ThreadCache and removed in the finally block,
        // so the flag is cleared even if the unit query throws.
        return (Map<String, Map<String, Object>>) ThreadCache.get(AbstractCdpAppDetailPlugin.class.getName() + ".BizUnits" + sortBySeq, () -> {
            ThreadCache.put("devportal.isCustomDev", true);
            try {
                // 查询指定应用下所有业务单元
                JSONArray unitListData = DevportalUtil.getUnitListData(bizAppId);
                // No units give an empty map, never null, so callers can iterate without a null
                // check.
                if (unitListData == null || unitListData.isEmpty()) {
                    return Collections.emptyMap();
                }
                if (sortBySeq) {
                    sortBySeq(unitListData);
                }
                // The LinkedHashMap keeps the sorted order that the tree, the group rows and the
                // page sort rely on; each value is the unit's JSONObject itself, used as a map.
                Map<String, Map<String, Object>> unitMap = new LinkedHashMap<>(unitListData.size());
                unitListData.forEach((unitObj) -> {
                    JSONObject unit = (JSONObject)unitObj;
                    unitMap.put(unit.getString("id"), unit);
                });
                return unitMap;
            } finally {
                ThreadCache.remove("devportal.isCustomDev");
            }
        }, true);
    }

    /**
     * 根据业务单元的 seq 进行排序
     *
     * @param unitListData 业务单元列表
     */
    private void sortBySeq(JSONArray unitListData) {
        // 按照 seq 排序
        unitListData.sort((first, second) -> {
            // Orders by seq ascending with a null seq last; equal seqs, including two nulls,
            // compare as 0, and values are compared as short. Example: seqs 3, null, 1 sort to 1,
            // 3, null.
            JSONObject unit1 = (JSONObject) first;
            JSONObject unit2 = (JSONObject) second;
            Number seq1 = (Number) unit1.get("seq");
            Number seq2 = (Number) unit2.get("seq");
            if (Objects.equals(seq1, seq2)) {
                return 0;
            } else if (seq1 == null) {
                // null 放后面
                return 1;
            } else if (seq2 == null) {
                return -1;
            }
            return Short.compare(seq1.shortValue(), seq2.shortValue());
        });
    }

    /**
     * 获取当前选中行 PageItem
     */
    protected PageItem getSelectedPageItem(String entryKey) {
        // Returns null unless the entry has rows, a current row and at least one selected row. The
        // form id is read from the current row under the field key of that entry, and the page is
        // reloaded with blank application and unit ids, so only the id filter applies.
        int rowCount = this.getModel().getEntryRowCount(entryKey);
        int rowIndex = this.getModel().getEntryCurrentRowIndex(entryKey);
        EntryGrid grid = this.getView().getControl(entryKey);
        int[] selectRows = grid.getSelectRows();
        if (rowCount != 0 && rowIndex >= 0 && selectRows != null && selectRows.length >= 1) {
            String formIdKey = KEY_ENTRYENTITY.equals(entryKey) ? KEY_FORMID : KEY_GRID_FORMID;
            String formId = (String) this.getModel().getValue(formIdKey, rowIndex);
            List<QFilter> qFilters = new ArrayList<>(1);
            qFilters.add(new QFilter("id", "=", formId));
            List<PageItem> pageItems = this.queryFormDesignMeta(0, 1, qFilters, "", "");
            return pageItems.size() > 0 ? pageItems.get(0) : null;
        } else {
            return null;
        }
    }

    /**
     * Cell format merged into the DCS diff cell; it is declared before the static block, so it
     * already exists when buildDcsDiff fills it during class initialization.
     */
    private static Map<String, Object> dcsDiff = new HashMap<>(1);
    // edit
    static {
        editOp.add(KEY_EXTOBJ);
        editOp.add(KEY_NEW_OBJ);
        editOp.add(KEY_INHERIT_OBJ);
        editOp.add(KEY_NEW_BIZUNIT);
        editOp.add(KEY_EDITUNIT);
        editOp.add(KEY_DELETEEUNIT);
        editOp.add(KEY_EXTEND);
        editOp.add(KEY_CODEMANAGE);
        editOp.add(KEY_ENABLE);
        editOp.add(KEY_DISABLE);
        editOp.add(KEY_MOREOP_MOVEPAGE);
        editOp.add(KEY_MOREOP_COPY);
        // svn
        editOp.add(KEY_SVNOPERATE_SVNDIFF);
        editOp.add(KEY_SVNOPERATE_SVNLOG);
        editOp.add(KEY_SVNOPERATE_SVNREVERT);
        editOp.add(KEY_SVNOPERATE_SVNDELETE);
        editOp.add(KEY_SVNOPERATE_SVNLOCK);
        editOp.add(KEY_SVNOPERATE_SVNUNLOCK);
        editOp.add(KEY_SVNOPERATE_SVNCLEAN);
        // git
        editOp.add(KEY_GITOPERATE_COMMIT);
        editOp.add(KEY_GITOPERATE_PUSH);
        editOp.add(KEY_GITOPERATE_REVERT);
        editOp.add(KEY_GITOPERATE_PULL);
        editOp.add(KEY_GITOPERATE_LOG);
        // dcs
        buildDcsDiff();
        editOp.add(KEY_DCS_PAGE_PULL);
    }

    /**
     * Puts one entry, keyed by the DCS operate icon id, holding the badge settings dot,
     * canShowBadge, showZero and the offset list 0, 3; the static block calls it only for this
     * effect on dcsDiff.
     */
    private static Map<String, Object> buildDcsDiff() {
        Map<String, Object> dcsOp = new HashMap<>(2);
        dcsOp.put("dot", true);
        dcsOp.put("canShowBadge", true);
        dcsOp.put("showZero", true);
        List<Integer> offset = new ArrayList<>(2);
        offset.add(0);
        offset.add(3);
        dcsOp.put("offset", offset);
        dcsDiff.put(KEY_DCS_OPERATE_ICON, dcsOp);
        return dcsDiff;
    }
    static {
        lightExt.add(KEY_MOREOP_EXPORTPAGE);
        lightExt.add(KEY_SVNOPERATE_SVNDIFF);
        lightExt.add(KEY_SVNOPERATE_SVNLOG);
        lightExt.add(KEY_SVNOPERATE_SVNREVERT);
        lightExt.add(KEY_SVNOPERATE_SVNDELETE);
        lightExt.add(KEY_SVNOPERATE_SVNLOCK);
        lightExt.add(KEY_SVNOPERATE_SVNUNLOCK);
        lightExt.add(KEY_SVNOPERATE_SVNCLEAN);
        lightExt.add(KEY_GITOPERATE_COMMIT);
        lightExt.add(KEY_GITOPERATE_PUSH);
        lightExt.add(KEY_GITOPERATE_REVERT);
        lightExt.add(KEY_GITOPERATE_PULL);
        lightExt.add(KEY_GITOPERATE_LOG);
        lightExt.add(KEY_ENABLE);
        lightExt.add(KEY_DISABLE);
        lightExt.add(KEY_LOCK);
        lightExt.add(KEY_UNLOCK);
    }

    /**
     * Holder for one form row: filled in full by queryFormDesignMeta, or partly rebuilt from an
     * entry row by the bind and package handlers, which set only the fields genOperateItemVisible
     * reads.
     */
    protected static class PageItem {
        protected String formId;
        protected String entityId;
        protected String number;
        protected String name;
        protected String modelType;
        protected String parentId;
        /**
         * Number of the form named by parentId, looked up only when parentId is not blank.
         */
        protected String parentNumber;
        protected String bizAppId;
        protected String modifierId;
        /**
         * Display name of the modifier or a localized fallback; modifierAvatar holds the user's
         * path or the default image URL.
         */
        protected String modifierName;
        protected String modifierAvatar;
        protected Date modifyDate;
        protected String bizUnitId;
        protected String bizUnitName;
        protected boolean isCollected;
        protected boolean enable;
        protected boolean isEnableExtended;
        protected boolean isEnableInherit;
        /**
         * Never blank when filled by the query, because a blank type becomes NEW_TYPE.
         */
        protected String type;
        protected String masterId;
        protected String isv;

        public PageItem() {
        }
    }

    /**
     * 按钮可见性对象
     */
    protected static class OperateItemVisible {

        /**
         * Flags produced by genOperateItemVisible and read by hideEntryOpIcon and
         * gridEntryPackageData; the private fields are reachable there because the class is
         * nested.
         */
        private boolean showPageContentIcon;
        private boolean collectIcon;
        private boolean extendIcon;
        private boolean inheritIcon;
        private boolean displayPublishIcon;
        private boolean copyIcon;
        /**
         * Raw code management type; hideEntryOpIcon picks the git or svn icon by comparing it with
         * "git" and "svn".
         */
        private String codeManageType;
        private boolean extlab;
        private boolean moreLayout;
        private boolean moreOp;
        /**
         * Sub-flags of moreOp; the card view applies them only while moreOp is true, and the grid
         * ANDs them with moreOp.
         */
        private boolean moreOp_move;
        private boolean moreOp_export;
        private boolean gitOp;
    }
}
