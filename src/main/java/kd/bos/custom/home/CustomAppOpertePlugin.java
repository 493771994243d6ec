/*
 * Turns clicks on the app list page's cards, toolbar items, dropdown vectors and grid rows into
 * permission-checked actions on the selected business app or business cloud. Most actions open a
 * form with a CloseCallBack or a confirm box, and closedCallBack or confirmCallBack later routes
 * that callback id to a handler that finishes the work. The steps share state through the page
 * cache, under the string constants declared first. Ids, session ids and credentials are written
 * before a form opens, then read and usually removed in its handler. In a production environment
 * any key listed in editOp is refused before any other check.
 */
package kd.bos.custom.home;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.custom.designer.CusDevDesignerUtils;
import kd.bos.custom.util.DevpPermissionUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.designer.dcs.plugin.DCSIconOperatePluginProxy;
import kd.bos.devportal.business.devlang.DevLangGuideChecker;
import kd.bos.devportal.business.git.GitContext;
import kd.bos.devportal.business.git.GitOperationUtils;
import kd.bos.devportal.business.git.GitSaveFileHandler;
import kd.bos.devportal.business.hosting.GitOperationUtil;
import kd.bos.devportal.business.hosting.SvnOperationUtil;
import kd.bos.devportal.business.util.DevportalVerify;
import kd.bos.devportal.common.DevportalCache;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.git.proxy.GitAppPluginProxy;
import kd.bos.devportal.util.DevportalPermissionUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.devportal.util.SVNManageUtil;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.newdevportal.app.my.PageType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.UnitTestServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.util.DevportalCommonUtil;
import kd.bos.servicehelper.util.GitOperateUtil;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;

import org.apache.commons.io.FilenameUtils;

/**
 * Form plugin for a page that holds the app card grid "entryentity", the DCS project card entry
 * "entryentity1" and the giticon, svnicon and dcsicon vectors. Each entry point follows the same
 * order: a production gate, the selection lookup through getSelectAppId, permission checks, and
 * then a form or a delegated helper. Handlers for returned forms are listed by action id in
 * closedCallBack. Helpers such as listApp, dcsProjectInfo, genCollectProps and renderEnableStyle
 * are not defined here, so they come from the superclass chain and refresh the page afterwards.
 */
public class CustomAppOpertePlugin extends CustomAppListPlugin implements HyperLinkClickListener, RowClickEventListener {
    /**
     * Written to only when decoding the cached SVN password fails and when an emptied app folder
     * is deleted after a synchronize.
     */
    private static Log log = LogFactory.getLog(CustomAppOpertePlugin.class);

    /**
     * Resource project name passed to ResManager.loadKDString with each message key;
     * BOS_DEVPORTAL_PLUGIN holds the same text.
     */
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";

    /**
     * Key of the cloud tree control; importApp reads its focused node as the target cloud.
     */
    private static final String Key_TreeView = "treeviewap";

    private static final String CLOUD = "cloud";

    /**
     * Page cache key for the app number, written before the delete confirmation and the SVN update
     * and read back by their handlers.
     */
    private static final String BIZAPPNUMBER = "bizappnumber";

    private static final String APP_TYPE = "APP_TYPE";

    /**
     * Page cache key for this page's id, cached by deleteAppConfirm and handed to
     * DevportalUtil.deleteAppSource once the delete is confirmed.
     */
    private static final String PAGEID = "pageId";

    /**
     * Page cache key for the SVN session id that also keys the SessionDAO. updateAppWithSVN stores
     * a fresh UUID here when no usable id exists, and the login callbacks read it to save
     * credentials under the same id.
     */
    private static final String JSESSIONID = "jsessionid";

    /**
     * Page cache key that handleSvnLoginCloudCallback reads as the session id for a cloud
     * check-in; the same text names the session id field in the SVN cloud check-in argument.
     */
    private static final String SVNSESSIONID = "svnsessionid";

    /**
     * Callback id for the SVN login form opened by updateAppWithSVN;
     * handleSynchrnoizedSvnLoginCallback handles it and continues to the source selection form.
     */
    private static final String SYNCHRNOIZEDSVNLOGINCALLBACK = "synchrnoizedsvnlogincallback";

    /**
     * Close callback id for the older Git management form; handleGitManageCloseCallback tells a
     * finished Git session from a switch to SVN by the kind of return data.
     */
    private static final String GITMANAGECLOSECALLBACK = "gitmanageclosecallback";

    /**
     * Close callback id for the update source selection form; its handler branches on the returned
     * text "appmeta" or "formmeta".
     */
    private static final String SOURCESELECTCALLBACK = "sourceselectcallback";

    /**
     * JSON field names for the remote URL and the personal repository in Git login and commit
     * results.
     */
    private static final String GITURL = "giturl";

    private static final String PERSONALGITREPOSITORY = "personalgitrepository";

    private static final String USERNAME = "username";

    /**
     * Key for the password in page cache entries, in returned login JSON and in the JSON saved to
     * the session store.
     */
    private static final String P = "password";

    /**
     * JSON field for the shared repository in Git login and commit results.
     */
    private static final String GITREPOSITORY = "gitrepository";

    /**
     * Used three ways: as the client local storage key for the SVN session id, as the
     * clientCallBack name that returns it, and as a custom param or page cache key that carries it
     * to the SVN forms.
     */
    private static final String SVNMSG = "svnmsg";

    /**
     * GITNMSG and GITMSG hold the same text. clientCallBack and the Git handlers use GITMSG for
     * the local storage key and for the JSON field that carries the Git session id.
     */
    private static final String GITNMSG = "gitmsg";

    /**
     * Form id of the older Git management dialog, opened from codeManage, handleCodeManageCallback
     * and handleSvnManageCallback.
     */
    private static final String BOS_DEVP_GITMANAGE = "bos_devp_gitmanage";

    /**
     * Key for the app's SVN path in returned login JSON and in the page cache.
     */
    private static final String SVNPATH = "svnpath";

    /**
     * Boolean field in login results. When it is true, the handlers save the credentials and
     * session id for later operations.
     */
    private static final String ISCHECKED = "ischecked";

    /**
     * Field of the install result that holds the per-item messages shown in the install result
     * form.
     */
    private static final String INSTALLMSG = "installmsg";

    private static final String SVN_SESSIONID = "svnSessionId";

    private static final String GIT_SESSIONID = "gitSessionId";

    /**
     * Fields of the check-in form's result: the comment text, whether the app info itself is
     * included, and JSON lists of the selected page and script ids.
     */
    private static final String ANNOTATION = "annotation";

    private static final String CHECKINAPPFLAG = "checkinappflag";

    private static final String PAGEIDS = "pageids";

    private static final String SCRIPTIDS = "scriptids";

    private static final String KEY_ERROR = "ERROR";

    /**
     * Result value that handleSvnManageCallback treats as a successful SVN management save.
     */
    private static final String SUCCESS = "success";

    /**
     * Git operation key written into commitParams when an app check-in goes through Git.
     */
    private static final String COMMIT = "commit";

    private static final String GITMSG = "gitmsg";

    /**
     * Custom param value and key that tell the SVN login form it was opened for an app update.
     */
    private static final String SYNCHRONIZED_APP = "synchronized_app";

    private static final String SVNOPERATEKEY = "svnoperatekey";

    /**
     * Entity of business clouds. It is loaded for group operations, cloud edit and delete, and it
     * is the target of the delete call.
     */
    private static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";

    private static final String BIZCLOUDNUMBER = "bizcloudnumber";

    private static final String BOS_DEVPORTAL_SHORTCUT = "bos_devportal_shortcut";

    /**
     * Bill form id of the app list shown as the lookup in showExtendAPPList.
     */
    private static final String CUS_ENTITY_ID_APP = "bos_cdp_bizapp";

    /**
     * Base folder for local metadata copies: the user.home system property, then "metadata", then
     * a trailing separator. Appending an app number such as "demo" yields <home>/metadata/demo.
     * The SVN and Git check-in handlers use this as the local path.
     */
    private static final String LOCALPATH = System.getProperty("user.home") +
            File.separator + "metadata" + File.separator;

    /**
     * Confirm callback id used to ask for a login with another SVN account after a check-in
     * reports an authentication or 403 error.
     */
    private static final String SVNAUTHCALLBACK = "svnAuthCallBack";

    /**
     * JSON field names, used in the Git login result and in the cached "gitinfo" value, for the
     * operation target id, its type and the operation key.
     */
    private static final String GITOPERATEID = "gitoperateid";

    private static final String GITOPERATETYPE = "gitoperatetype";

    private static final String GITOPERATEKEY = "gitoperatekey";

    /**
     * 导出
     */
    protected static final String KEY_EXPORTAPP = "exportapp";
    /**
     * 导入
     */
    protected static final String KEY_IMPORTAPP = "importapp";
    /**
     * 禁用
     */
    protected static final String KEY_DISENABLEAPP = "disenable";
    /**
     * 启用
     */
    protected static final String KEY_ENABLEAPP = "enable";

    protected static final String KEY_SCRIPTMGMTIcon = "scriptmgmticon";

    /**
     * 删除-更多
     */
    protected static final String KEY_BARITEMDELETE = "baritedelete";

    /**
     * 代码管理
     */
    protected static final String KEY_CODEMANAGE = "codemanage";

    /**
     * 应用id
     */
    private static final String BIZAPPID = "bizappid";

    /**
     * key：业务云id
     */
    private static final String KEY_BIZCLOUDID = "bizcloudid";

    /**
     * 业务应用name
     */
    private static final String BIZAPPNAME = "bizappname";

    /**
     * 应用id
     */
    private static final String APPID = "appid";

    /**
     * 菜单管理图标
     */
    private static final String KEY_MENUIcon = "menuicon";

    /**
     * 查看图标
     */
    private static final String Key_ViewIcon = "viewicon";

    /**
     * 编辑图标
     */
    private static final String Key_EditIcon = "editicon";

    private static final String KEY_VIEWLABEL = "viewlabel";

    /**
     * 预览图标
     */
    private static final String Key_PreviewIcon = "previewicon";

    private static final String KEY_PREVIEWLABEL = "previewlabel";

    /**
     * 删除图标
     */
    private static final String Key_DeleteIcon = "deleteicon";

    private static final String KEY_DELETELABEL = "deletelabel";

    /**
     * 收藏图标
     */
    private static final String Key_Collection = "collecticon";

    private static final String KEY_COLLEATIONLABEL = "collectlabel";

    /**
     * 扩展应用
     */
    private static final String Key_CardExtendIcon = "extendicon";

    /**
     * GIT图标
     */
    private static final String Key_GITIcon = "giticon";

    /**
     * SVN图标
     */
    private static final String Key_SVNIcon = "svnicon";

    /**
     * SVN配置
     */
    private static final String Key_SVNSet = "svnSet";

    /**
     * SVN提交
     */
    private static final String Key_SVNCommit = "checkinapp";

    /**
     * 更新
     */
    private static final String Key_SVNUpdate = "update_app";

    /**
     * git配置
     */
    private static final String Key_GITSet = "gitset";

    /**
     * git提交
     */
    private static final String Key_GITCommit = "commit";

    /**
     * git推送
     */
    private static final String Key_GITPush = "push";

    /**
     * git还原
     */
    private static final String Key_GITRevert = "revert";

    /**
     * git拉取
     */
    private static final String Key_GITPull = "pull";

    /**
     * git日志
     */
    private static final String Key_GITLog = "log";

    /**
     * git导入
     */
    private static final String Key_GITImport = "gitimport";

    /**
     * git导出
     */
    private static final String Key_GITExport = "gitexport";

    /**
     * Close callback ids for the newer Git flow. closedCallBack forwards each one to
     * GitAppPluginProxy only when return data is present; the commit-and-push confirm id is
     * matched in confirmCallBack by its literal text.
     */
    private static final String GIT_COMMIT_NEW_CALLBACK = "gitCommitNewCallBack";

    private static final String GIT_COMMIT_PUSH_CONFIRM_BACK = "gitCommitAndPushConfirmBack";

    private static final String GIT_PUSH_NEW_CALLBACK = "gitPushNewCallBack";

    private static final String GIT_PULL_CONFLICT_CALLBACK = "gitPullConflictCallBack";

    private static final String GIT_RESTORE_CALL_BACK = "gitRestoreCallBack";

    /**
     * 刷新应用发布列表
     */
    private static final String REFRESHAPPLISTCALLBACK = "refreshapplistcallback";

    /**
     * Close callback id for the extend-app lookup; closedCallBack takes the primary key of the
     * first selected row and runs extendApp with it.
     */
    private static final String SELECTEXTENDAPPLISTCALLBACK = "selectExtendAppListClose";

    /**
     * Form id of the SVN login dialog, used by updateAppWithSVN and by the relogin after an
     * authentication error.
     */
    private static final String BOS_DEVP_SVNLOGIN = "bos_devp_svnlogin";

    private static final String BOS_DEVPORTAL_PLUGIN = "bos-devportal-new-plugin";

    /**
     * Entity of business apps, used for loads, existence checks and operation log entries.
     */
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    /**
     * Form ids of the creation entrance, the new-object guide, the inherit guide and the extension
     * guide; gotoNewPageOrExtendPage picks the permission item and caption by which one it
     * receives.
     */
    private static final String FORMID_ENTRANCE = "bos_cdp_entrance";

    private static final String FORMID_NEWGUIDE = "bos_cdp_pagenewguide";

    private static final String FORMID_INHERITGUIDE = "bos_cdp_inheritobj";

    private static final String FORMID_EXTEND_GUIDE = "bos_cusdev_extguide";

    /**
     * Toolbar item keys that itemClick handles before it needs a selected app.
     */
    private static final String BAR_EXTENDOBJECT = "bar_extendobject";

    private static final String BAR_EXTENDAPP = "bar_extendapp";

    private static final String BAR_NEWOBJECT = "bar_newobject";

    private static final String BAR_NEWLAYOUT = "bar_newlayout";

    private static final String BAR_NEWPAGE = "bar_newpage";

    private static final String BAR_NEWREPORT = "bar_newreport";

    private static final String BAR_NEWPARAM = "bar_newparam";

    private static final String BAR_NEWAPP = "bar_newapp";

    private static final String BAR_NEWCLOUD = "bar_newcloud";

    private static final String BAR_NEWOBJ = "bar_newobj";

    private static final String BAR_INHERITOBJ = "bar_inheritobj";

    /**
     * Status names that editCloud and openAppEditWindow compare to choose the OperationStatus,
     * caption and permission check.
     */
    private static final String ADDNEW = "ADDNEW";

    private static final String VIEW = "VIEW";

    private static final String EDIT = "EDIT";

    /**
     * Close callback id for the app layout form opened by openAppEditWindow; its handler refreshes
     * the list and selects the returned app.
     */
    private static final String APPWINDOWCLOSE = "appWindowClose";

    /**
     * Page permission entity checked by gotoNewPageOrExtendPage and gotoInheritPage through
     * AppUtils.checkPagePermission.
     */
    private static final String BOS_DEVPORTAL_BIZPAGELIST = "bos_devportal_bizpagelist";

    /**
     * Keys of operations that change metadata. click, cardGroupOpsClick and itemClick refuse any
     * key found here when EnvTypeHelper reports a production environment. The list mixes control
     * keys, toolbar item keys, vector item keys and card group operation ids, because all four
     * reach the same checks. It is filled once in the static block and only read afterwards.
     */
    private static List<String> editOp = new ArrayList<>(10);

    static {
        // 生产环境下禁止的编辑类操作
        editOp.add(Key_EditIcon);
        editOp.add(Key_DeleteIcon);
        editOp.add(KEY_DELETELABEL);
        editOp.add(Key_CardExtendIcon);
        editOp.add("enableicon");
        editOp.add("disableicon");
        editOp.add(KEY_SCRIPTMGMTIcon);
        editOp.add(KEY_MENUIcon);
        // In production itemClick treats these two extend keys differently: instead of the error
        // it opens the patch guide form.
        editOp.add(BAR_EXTENDAPP);
        editOp.add("extendapp");
        editOp.add(BAR_NEWOBJECT);
        editOp.add("bar_newobject_cloud");
        editOp.add(BAR_NEWPAGE);
        editOp.add(BAR_NEWREPORT);
        editOp.add(BAR_NEWPARAM);
        editOp.add(BAR_NEWAPP);
        editOp.add(BAR_NEWOBJECT);
        editOp.add(BAR_NEWLAYOUT);
        editOp.add(BAR_NEWCLOUD);
        editOp.add("bariteextends");
        editOp.add(BAR_EXTENDOBJECT);
        editOp.add(BAR_NEWOBJ);
        editOp.add(BAR_INHERITOBJ);
        editOp.add(KEY_BARITEMDELETE);
        editOp.add(Key_SVNUpdate);
        editOp.add(Key_SVNCommit);
        editOp.add(Key_GITCommit);
        editOp.add(Key_GITPush);
        editOp.add(Key_GITRevert);
        editOp.add(Key_GITPull);
        editOp.add(Key_GITLog);
        editOp.add(Key_GITExport);
        editOp.add(Key_GITImport);
        editOp.add(Key_GITSet);
        editOp.add(Key_SVNSet);
        editOp.add(Key_GITLog);
        editOp.add(KEY_IMPORTAPP);
        editOp.add("svnclcommit");
        editOp.add("gitclcommit");
        editOp.add("gitclpush");
        editOp.add("addcloud");
        editOp.add("editcloud");
        editOp.add("delcloud");
        editOp.add("dcsprojectpull");
        editOp.add("dcsapppull");
    }

    /**
     * Registers this plugin for clicks on the card icons and labels, the version-control buttons,
     * the toolbars, the grids and the three vectors, so their keys arrive in click, itemClick,
     * hyperLinkClick or entryRowDoubleClick.
     */
    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners(new String[]{"exporticon", "enableicon", "disableicon",
                Key_CardExtendIcon, Key_EditIcon, KEY_MENUIcon, Key_ViewIcon, KEY_VIEWLABEL, Key_PreviewIcon, KEY_PREVIEWLABEL
                , Key_DeleteIcon, KEY_DELETELABEL, Key_Collection, KEY_COLLEATIONLABEL, KEY_SCRIPTMGMTIcon});
        // Version-control buttons are registered as plain clicks. The same keys also appear as
        // vector items, and those reach itemClick instead.
        this.addClickListeners(new String[]{Key_SVNSet, Key_SVNCommit,Key_GITSet,Key_GITCommit,Key_GITPush,Key_GITRevert,Key_GITPull,Key_GITLog,
                Key_GITImport,Key_GITExport, "dcsapppull", "dcsgitaccountset"});
        this.addItemClickListeners(new String[]{"extendtoolbarap","newtoolbarap"});
        // Rows of the app grid feed entryRowDoubleClick and hyperLinkClick, and both open the app
        // detail for the row.
        EntryGrid grid = this.getView().getControl("entryentity");
        grid.addRowClickListener(this);
        grid.addHyperClickListener(this);
        // Hyperlinks in the DCS card entry also reach hyperLinkClick, which ignores any source key
        // other than entryentity.
        CardEntry cardEntry = this.getView().getControl("entryentity1");
        cardEntry.addHyperClickListener(this);

        // Dropdown vectors whose items afterBindData fills; a chosen item arrives in itemClick
        // with its item key.
        Vector gitIcon = getControl(Key_GITIcon);
        gitIcon.addItemClickListener(this);
        Vector svnIcon = getControl(Key_SVNIcon);
        svnIcon.addItemClickListener(this);
        Vector dcsIcon = getControl("dcsicon");
        dcsIcon.addItemClickListener(this);
        // Actions that do not need a selected app; click handles them before it looks up the
        // selection.
        this.addClickListeners(new String[]{"isvset", "codeset", "dcsprojectpull"});
        // 使用高级卡片，需要监听
        if (grid instanceof CardEntry) {
            ((CardEntry)grid).addCardGroupOpsListeners(this);
        }
    }

    /**
     * Acts only when the source is a CardEntry keyed entryentity. The row index goes to
     * openAppDetail, which rejects negative indexes.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        if (args == null) {
            return;
        }
        Object source = args.getSource();
        if (source instanceof CardEntry) {
            String key = ((CardEntry) source).getKey();
            if ("entryentity".equals(key)) {
                openAppDetail(args.getRowIndex());
            }
        }
    }

    /**
     * Opens the DCS warehouse form for the project at the given card entry row. A negative index
     * means there is no current row. A null DCS login info also ends the method before anything
     * opens.
     */
    private void openProjectPullForm(int rowIndex) {
        if (rowIndex <= -1) { return; }

        Map<String, Object> loginInfo = DCSApiHandleUtil.getLoginInfoOrShow(this);
        if (loginInfo == null) { return; }

        // The project number is read at that row index and passed as "projectNumber". On close,
        // dcsprojectpullCallback refreshes the list and the DCS project info.
        String projectNumber = (String) this.getModel().getValue("projectnumber", rowIndex);
        FormShowParameter fsp = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        fsp.setOpenStyle(openStyle);
        fsp.setCustomParam("projectNumber", projectNumber);
        fsp.setFormId("dcsplat_warehousemanage");
        fsp.setCloseCallBack(new CloseCallBack(this, "dcsprojectpullCallback"));
        this.getView().showForm(fsp);
    }

    /**
     * A double-click opens the same app detail as the card hyperlink.
     */
    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        openAppDetail(evt.getRow());
    }

    /**
     * Builds the dropdown for the current code mode and pushes it to one vector through
     * updateControlMetadata. DCS mode wins: it fills the DCS item, targets dcsicon, and the next
     * test hides the Git and SVN icons, so their branches are skipped. Example: with no DCS flag
     * and type "svn", three SVN items go to svnicon; with type "git", eight Git items go to
     * giticon.
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DevLangGuideChecker.checkAndShowGuide(this);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        String key = Key_GITIcon;
        List<Map<String, String>> items = new ArrayList<>(10);
        // The flag must be the string "true" in the page cache; any other value or a missing entry
        // means normal mode.
        boolean dcsMode = Boolean.TRUE.toString().equals(this.getPageCache().get("dcsMode"));
        if (dcsMode) {
            items.addAll(buildDcsItems());
            key = "dcsicon";
            this.getView().setVisible(Boolean.TRUE, new String[]{"dcsicon"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"dcsicon"});
        }
        // A value other than code, none, git or svn matches no branch. Both icons then keep their
        // visibility, and the item list, possibly empty, is sent to giticon.
        String codeManageType = DevportalUtil.getCodeManageType();

        if ("code".equals(codeManageType) || "none".equals(codeManageType) || dcsMode ) {
            this.getView().setVisible(Boolean.FALSE, new String[]{Key_GITIcon, Key_SVNIcon});
        } else if ("git".equals(codeManageType)) {
            items.addAll(buildGitItems());
            // Asks the client for the stored Git session id; the answer returns through
            // clientCallBack under the name gitmsg and is cached there.
            clientViewProxy.getClientLocalStorage(GITMSG);
            this.getView().setVisible(Boolean.TRUE, new String[]{Key_GITIcon});
            this.getView().setVisible(Boolean.FALSE, new String[]{Key_SVNIcon});
        } else if ("svn".equals(codeManageType)) {
            items.addAll(buildSvnItems());
            key = Key_SVNIcon;
            clientViewProxy.getClientLocalStorage(SVNMSG);
            this.getView().setVisible(Boolean.FALSE, new String[]{Key_GITIcon});
            this.getView().setVisible(Boolean.TRUE, new String[]{Key_SVNIcon});
        }
        // The items travel as the "items" property of the chosen vector's metadata.
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("items",items);
        this.getView().updateControlMetadata(key,prop);

        // 页面缓存中标记了目标应用时，定位到该应用
        String bizAppId = getView().getPageCache().get("marketAppId");
        // marketAppId asks for one app to be selected after binding. Removing it afterwards stops
        // later binds from selecting it again.
        if (StringUtils.isNotBlank(bizAppId)) {
            markTargetPage(bizAppId);
            getPageCache().remove("marketAppId");
        }
    }

    /**
     * Receives session ids that afterBindData and handleGitManageCloseCallback request from client
     * local storage. The value under actonResult is cached. A blank param caches an empty string,
     * so any earlier value is overwritten.
     */
    public void clientCallBack(ClientCallBackEvent e) {
        Map<String, Object> param = e.getParam();
        if (SVNMSG.equals(e.getName())) {
            if (StringUtils.isNotBlank(param)) {
                String svnSessionId = (String) param.get("actonResult");
                this.getPageCache().put(SVN_SESSIONID, svnSessionId);
            } else {
                this.getPageCache().put(SVN_SESSIONID, "");
            }
        } else if (GITMSG.equals(e.getName())) {
            if (StringUtils.isNotBlank(param)) {
                String gitSessionId = (String) param.get("actonResult");
                this.getPageCache().put(GIT_SESSIONID, gitSessionId);
            } else {
                this.getPageCache().put(GIT_SESSIONID, "");
            }
        }
    }

    /**
     * The order of handling matters. First the production gate, then the card group operation,
     * which arrives under the grid key entryentity with its own operation id in the params. Next
     * come the actions that need no app, and only then the selected-app lookup. Moving the lookup
     * earlier would block the settings buttons whenever no app is selected.
     */
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();

        if (editOp.contains(key) && EnvTypeHelper.isProductEnv()) {
            // 产品环境，不能编辑元数据
            String errorMsg = ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据",
                    "MyAppListOperatePlugin_3", BOS_DEVPORTAL_NEW_PLUGIN);
            getView().showErrorNotification(errorMsg);
            return;
        }

        // Card group operations arrive under the grid key. Their real operation id is in the event
        // params, so cardGroupOpsClick repeats the production gate for it.
        if ("entryentity".equals(key)) {
            cardGroupOpsClick(evt);
            return;
        }


        // 不依赖选中应用的操作
        switch (key) {
            // ISV registration and code settings open whether or not an app is selected.
            case "isvset":
                openISVRegister();
                return;
            case "codeset":
                openDevSet();
                return;
            case "dcsprojectpull":
                // The pull works on the current row of the DCS card entry, not on the selected
                // app.
                int rowIndex = getModel().getEntryCurrentRowIndex("entryentity1");
                openProjectPullForm(rowIndex);
                return;
            case "dcsgitaccountset":
                openDCSGitLogin();
                return;
        }
        // 以下操作需要先选中应用
        String bizAppId = getSelectAppId();
        if (StringUtils.isBlank(bizAppId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                    "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        switch (key) {
            case Key_EditIcon:
                openAppEditWindow(EDIT);
                break;
            case Key_ViewIcon:
            case KEY_VIEWLABEL:
                view();
                break;
            case Key_PreviewIcon:
            case KEY_PREVIEWLABEL:
                previewApp();
                break;
            case Key_DeleteIcon:
            case KEY_DELETELABEL:
                if (StringUtils.isBlank(bizAppId)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                            "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
                    return;
                }
                deleteAppConfirm(bizAppId);
                break;
            case Key_Collection:
            case KEY_COLLEATIONLABEL:
                // Toggles the favourite for the app in the grid's current row.
                collect_app(bizAppId, "entryentity");
                break;
            case Key_CardExtendIcon:
                extendApp();
                break;
            // "1" and "2" are the requested states. publishApp only proceeds when the app's stored
            // deploystatus already equals this value.
            case "enableicon":
                publishApp(bizAppId, "1");
                break;
            case "disableicon":
                publishApp(bizAppId, "2");
                break;
            case "exporticon":
                exportApp(bizAppId);
                break;
            case KEY_SCRIPTMGMTIcon:
                scriptManage();
                break;
            case KEY_MENUIcon:
                // Loads the app record again by the selected id; a deleted app gives null, which
                // goto_menuManager reports.
                DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(getSelectAppId(),
                        BOS_DEVPORTAL_BIZAPP);
                goto_menuManager(app);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the DCS Git account login. handleDCSGitAccountSetCallback handles its close and
     * refreshes the shown account and the project info.
     */
    private void openDCSGitLogin() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_devp_dcsgitlogin");
        fsp.setCaption(ResManager.loadKDString("GitLab账号登录", "MyAppListOperatePlugin_81",BOS_DEVPORTAL_NEW_PLUGIN));
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, "dcsgitaccountsetCallback"));
        this.getView().showForm(fsp);
    }

    /**
     * 业务云左侧分组卡片按钮统一处理
     */
    private void cardGroupOpsClick(EventObject evt) {
        // Handles operations on a cloud group card. The params give groupId, the cloud id, and
        // operateId, and nothing happens unless both are present. Even "addcloud" needs a loadable
        // cloud in groupId, because the cloud is loaded and checked before the switch.
        if (!(evt instanceof ClickEvent)) { return; }
        Map<String, Object> params = ((ClickEvent)evt).getParamsMap();
        if (params == null) { return; }
        String groupId = (String) params.get("groupId");
        String operateId = (String) params.get("operateId");


        // click only tested the grid key, so the operation id itself is checked against editOp
        // here.
        if (editOp.contains(operateId) && EnvTypeHelper.isProductEnv()) {
            // 产品环境，不能编辑元数据
            String errorMsg = ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据",
                    "MyAppListOperatePlugin_3", BOS_DEVPORTAL_NEW_PLUGIN);
            getView().showErrorNotification(errorMsg);
            return;
        }

        if (StringUtils.isNotBlank(groupId) && StringUtils.isNotBlank(operateId)) {
            // Loads only isv, name and number, which is all that checkinCloud and
            // deleteCloudConfirm read from this object.
            DynamicObject cloud = BusinessDataServiceHelper.loadSingleFromCache(groupId,
                    BOS_DEVPORTAL_BIZCLOUD, "isv,name,number");

            if (cloud == null) {
                getView().showTipNotification(
                        ResManager.loadKDString("请先选择云。",
                                "MyAppListOperatePlugin_19", BOS_DEVPORTAL_NEW_PLUGIN));
                return;
            }

            switch(operateId) {
                // The three commit and push ids share one path. checkinCloud strips their first
                // five characters, so "gitclpush" becomes "push" and both commit ids become
                // "commit".
                case "svnclcommit":
                case "gitclcommit":
                case "gitclpush":
                    checkinCloud(cloud, groupId, operateId);
                    break;
                case "addcloud":
                    // The new cloud opens an empty layout; groupId only served to pass the check
                    // above.
                    editCloud("", ADDNEW);
                    break;
                case "editcloud":
                    editCloud(groupId, EDIT);
                    break;
                // "viewcloud" is not in editOp, so viewing a cloud also works in production.
                case "viewcloud":
                    editCloud(groupId, VIEW);
                    break;
                case "delcloud":
                    deleteCloudConfirm(cloud, groupId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Common gate for app actions. A blank id shows the choose-app tip. Otherwise
     * DevVerifyServiceHelper decides, with a null item for most callers and the status name for
     * openAppEditWindow. It shows its own tip before returning false, so callers just return.
     */
    private boolean verifyPermission(String bizAppId, String item) {
        boolean isPermission;
        if (StringUtils.isBlank(bizAppId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                    "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
            return false;
        }
        // 开发者权限校验
        isPermission = DevVerifyServiceHelper.verifyPermission(item, bizAppId);
        if (!isPermission) {
            this.getView().showTipNotification(DevportalVerify.getNoPermissionTip());
            return false;
        }
        return true;
    }

    /**
     * Exports the app to the Git working copy. It needs a path from GitOperateUtil.getPath, and a
     * null path is reported as missing export configuration.
     */
    private void exportAppMeta(String bizAppId) {
        if (!verifyPermission(bizAppId, null)) {
            return;
        }

        //选择的元数据路径
        String path = GitOperateUtil.getPath(bizAppId);
        if (path == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先配置导出路径。",
                    "BizAppListPlugin_76", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_export");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("GIT导出选择",
                "BizAppListPlugin_74", BOS_DEVPORTAL_NEW_PLUGIN));
        // The export selection form receives only the app id; its close returns under
        // "git_export".
        parameter.setCustomParam(BIZAPPID, bizAppId);
        parameter.setCloseCallBack(new CloseCallBack(this, "git_export"));
        this.getView().showForm(parameter);

    }

    /**
     * Imports from the Git working copy. The form opens only when GitOperateUtil.isHaveFile finds
     * files for the app, and the cached Git session id, possibly null, goes along as the gitmsg
     * param.
     */
    private void importAppMeta(String bizAppId){
        if (!verifyPermission(bizAppId, null)) {
            return;
        }

        String sessionId = getPageCache().get(GIT_SESSIONID);
        boolean hasFiles = GitOperateUtil.isHaveFile(bizAppId);
        if (hasFiles) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devp_import");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("GIT导入选择",
                    "BizAppListPlugin_73", BOS_DEVPORTAL_NEW_PLUGIN));
            parameter.setCustomParam(BIZAPPID, bizAppId);
            parameter.setCustomParam(GITMSG, sessionId);
            parameter.setCloseCallBack(new CloseCallBack(this, "git_import"));
            this.getView().showForm(parameter);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请确认文件路径是否正确，或者是否有可导入的文件。",
                    "BizAppListPlugin_75", BOS_DEVPORTAL_NEW_PLUGIN));
        }
    }

    /**
     * Opens the cloud layout form in one of three modes. ADDNEW and EDIT register cloudWindowClose
     * so the list refreshes after saving; VIEW opens without a callback. Any other status opens
     * the form with no caption, status or id set.
     */
    private void editCloud(String cloudId, String status) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("bos_devp_bizcloud_layout");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (ADDNEW.equals(status)) {
            showParameter.setCaption(ResManager.loadKDString("新建%s", "MyAppListOperatePlugin_6",
                    BOS_DEVPORTAL_NEW_PLUGIN, getCloudDesc()));
            showParameter.setCloseCallBack(new CloseCallBack(this, "cloudWindowClose"));
        } else if (VIEW.equals(status)) {
            showParameter.setCaption(ResManager.loadKDString("查看业务云", "BizAppListPlugin_30",
                    BOS_DEVPORTAL_NEW_PLUGIN));
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(cloudId);
        } else if (EDIT.equals(status)) {
            // verifyCloudPermission shows its own tip when it fails.
            if (!verifyCloudPermission(cloudId, "")) {
                return;
            }

            // 校验云所属开发商的编辑权限
            String isv = BizCloudServiceHelp.getIsvByCloudId(cloudId);
            if (!DevportalUtil.checkIsvPermission(isv)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("不可编辑。", "MyAppListOperatePlugin_1",
                                BOS_DEVPORTAL_NEW_PLUGIN));
                return;
            }
            showParameter.setCaption(ResManager.loadKDString("修改%s", "MyAppListOperatePlugin_7",
                    BOS_DEVPORTAL_NEW_PLUGIN, getCloudDesc()));
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setPkId(cloudId);
            showParameter.setCloseCallBack(new CloseCallBack(this, "cloudWindowClose"));
        }
        this.getView().showForm(showParameter);
    }

    /**
     * Handles toolbar and vector items in this order: the production gate (with a guide form for
     * the extend keys), devportal view permission, creation items that need no selection, then the
     * selected app, its existence check and the app operations.
     */
    public void itemClick(ItemClickEvent evt) {
        String operationKey = evt.getItemKey();

        if (editOp.contains(operationKey) && EnvTypeHelper.isProductEnv()) {
            // In production the extend items open the patch guide form instead of showing the
            // metadata error.
            if ("extendapp".equals(operationKey) || BAR_EXTENDAPP.equals(operationKey)) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("ide_secdev_patch_guide");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
                return;
            }

            // 产品环境，不能编辑元数据
            String errorMsg = ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据",
                    "MyAppListOperatePlugin_3", BOS_DEVPORTAL_NEW_PLUGIN);
            getView().showErrorNotification(errorMsg);
            return;
        }

        // The devportal view permission item is checked for every item, including the creation
        // ones.
        boolean isHasPermission = DevportalPermissionUtils.isDevportalViewPermission("47150e89000000ac");
        if (!isHasPermission) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前用户没有开发平台权限，请联系管理员。",
                    "BizAppListPlugin_80", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }


        // Each creation branch sets this, so the method stops before it requires a selected app.
        boolean finish = false;
        switch (operationKey) {
            case BAR_EXTENDAPP:
                showExtendAPPList();
                finish = true;
                break;
            case BAR_NEWOBJECT:
                // The PageType value tells the entrance form which kind of object to create;
                // gotoNewPageOrExtendPage also caches it.
                gotoNewPageOrExtendPage(FORMID_ENTRANCE, PageType.EntityObject.getValue());
                finish = true;
                break;
            case BAR_NEWPAGE:
                gotoNewPageOrExtendPage(FORMID_ENTRANCE, PageType.Page.getValue());
                finish = true;
                break;
            case BAR_NEWPARAM:
                gotoNewPageOrExtendPage(FORMID_ENTRANCE, PageType.Parameter.getValue());
                finish = true;
                break;
            case BAR_NEWREPORT:
                gotoNewPageOrExtendPage(FORMID_ENTRANCE, PageType.Report.getValue());
                finish = true;
                break;
            case BAR_NEWLAYOUT:
                gotoNewPageOrExtendPage(FORMID_ENTRANCE, PageType.LayOut.getValue());
                finish = true;
                break;
            case BAR_NEWAPP:
                createApp();
                finish = true;
                break;
            case BAR_NEWCLOUD:
                editCloud("", ADDNEW);
                finish = true;
                break;
            case BAR_EXTENDOBJECT:
                // Extending an object goes through the extension guide, with a different
                // permission item from creation.
                gotoNewPageOrExtendPage(FORMID_EXTEND_GUIDE, PageType.EntityObject.getValue());
                finish = true;
                break;
            case BAR_NEWOBJ:
                gotoNewPageOrExtendPage(FORMID_NEWGUIDE, PageType.EntityObject.getValue());
                finish = true;
                break;
            case BAR_INHERITOBJ:
                gotoInheritPage();
                finish = true;
                break;
            case KEY_IMPORTAPP:
                importApp();
                finish = true;
                break;
            default:
                break;
        }
        if (finish) return;


        // All creation items have returned by now; from here on a selected app is required.
        String bizappId = getSelectAppId();
        if (StringUtils.isBlank(bizappId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条记录。",
                    "MyAppListOperatePlugin_8", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }


        //check应用是否存在
        boolean existApp = QueryServiceHelper.exists(BOS_DEVPORTAL_BIZAPP, bizappId);
        if (!existApp) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("您要读取的数据在系统中不存在，可能已经被删除。[ID=%1$s,Type=%2$s]",
                    "MyAppListOperatePlugin_9", BOS_DEVPORTAL_NEW_PLUGIN), bizappId, BOS_DEVPORTAL_BIZAPP));
            return;
        }


        switch (operationKey) {
            case "bariteextends":
                extendApp();
                break;
            // "preview" and "view" are item keys that share their methods with the card icons.
            case "preview":
                previewApp();
                break;
            case KEY_BARITEMDELETE:
                deleteAppConfirm(bizappId);
                break;
            case "view":
                view();
                break;
            case KEY_EXPORTAPP:
                exportApp(bizappId);
                break;
            // Both settings items go to codeManage, which picks SVN or Git from the global type,
            // not from the item that was clicked.
            case Key_SVNSet:
            case Key_GITSet:
                codeManage();
                break;
            case Key_SVNUpdate:
                synchronizedApp();
                break;
            case Key_SVNCommit:
                checkInApp();
                break;
            // Git export and import stay inside this class through gitOperate; the other five keys
            // are delegated to the Git proxy.
            case Key_GITExport:
            case Key_GITImport:
            case Key_GITCommit:
            case Key_GITPush:
            case Key_GITRevert:
            case Key_GITPull:
            case Key_GITLog:
                gitOperate(operationKey);
                break;
            case "dcsapppull":
                // Builds the argument the DCS proxy expects: the operation key and the app id.
                JSONObject arg = new JSONObject();
                arg.put("dcsoperatekey", "dcsapppull");
                arg.put("id", bizappId);
                DCSIconOperatePluginProxy.proxy(this).formIconOperate(arg);
                break;
            default:
                break;
        }
    }

    /**
     * Requires at least one selected row, then reads the app id at the entry's current row index
     * rather than from the selected rows. cardid may hold a reference object, whose primary key is
     * returned, or a plain value, returned as text.
     */
    private String getSelectAppId() {
        EntryGrid grid = this.getView().getControl("entryentity");
        int[] selRows = grid.getSelectRows();
        if (selRows == null || selRows.length < 1) {
            return null;
        }

        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        Object value = this.getModel().getValue("cardid",index);
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject)value).getPkValue().toString();
        } else {
            return value.toString();
        }
    }

    /**
     * Permission is checked against the hosting form's app id, not a selected app. The layout form
     * opens in ADDNEW with openType devnew; on close, entranceAppWindowClose refreshes the list
     * and selects the new app.
     */
    private void createApp() {

        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "47156aff000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(
                    ResManager.loadKDString("没有新增权限，请先添加新增权限后再试。",
                            "MyAppListOperatePlugin_10", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bos_cdp_app_layout");
        parameter.setCaption(ResManager.loadKDString("新建应用", "MyAppListOperatePlugin_11",
                BOS_DEVPORTAL_NEW_PLUGIN));
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("openType", "devnew");
        CloseCallBack callBack = new CloseCallBack(this, "entranceAppWindowClose");
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    /**
     * Opens the app layout form for the selected app in ADDNEW, EDIT or VIEW. The app metadata is
     * loaded first to get its cloud id; a deleted app gets the deleted-app message. Developer
     * permission is then checked with the status as item, followed by a status-specific permission
     * on the hosting form's app, which VIEW always passes.
     */
    private void openAppEditWindow(String status) {

        boolean isHasPermisson = false;
        String bizAppId = getSelectAppId();
        if (StringUtils.isBlank(bizAppId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                    "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        if (appMeta == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("应用已删除，请刷新后操作。",
                            "MyAppListOperatePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        // The cloud id is taken before the permission checks so it can go to the form and the page
        // cache.
        String bizCloudId = appMeta.getBizCloudID();
        // 校验是否是应用的开发者
        if (!verifyPermission(bizAppId, status)) {
            return;
        }

        String statusName = "";
        if (ADDNEW.equals(status)) {
            statusName = ResManager.loadKDString("新增", "BizAppListPlugin_82",
                    BOS_DEVPORTAL_NEW_PLUGIN);
            isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                    , "47156aff000000ac");
        } else if (EDIT.equals(status)) {
            statusName = ResManager.loadKDString("修改", "BizAppListPlugin_83",
                    BOS_DEVPORTAL_NEW_PLUGIN);
            isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                    , "4715a0df000000ac");
        } else if (VIEW.equals(status)) {
            statusName = ResManager.loadKDString("查看", "BizAppListPlugin_84",
                    BOS_DEVPORTAL_NEW_PLUGIN);
            isHasPermisson = true;
        }

        // statusName is blank only for an unknown status, which gets the generic no-permission
        // message.
        if (!isHasPermisson) {
            if (!StringUtils.isBlank(statusName)) {
                this.getView().showMessage(
                        String.format(ResManager.loadKDString("您没有%s权限，请添加权限后再试。",
                                "BizAppListPlugin_37", BOS_DEVPORTAL_NEW_PLUGIN), statusName));
            } else {
                this.getView().showMessage(ResManager.loadKDString("没有权限，请添加权限后再试。",
                        "BizAppListPlugin_85", BOS_DEVPORTAL_NEW_PLUGIN));
            }
            return;
        }

        DynamicObject cloud = BusinessDataServiceHelper.loadSingleFromCache(bizCloudId,
                BOS_DEVPORTAL_BIZCLOUD, "number");
        // A missing cloud leaves the number empty rather than stopping the method.
        String bizCloudNumber = cloud == null ? "" : cloud.getString("number");

        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bos_cdp_app_layout");
        parameter.setCustomParam(KEY_BIZCLOUDID, bizCloudId);
        parameter.setCustomParam(BIZAPPID, bizAppId);
        parameter.setCustomParam(BIZCLOUDNUMBER, bizCloudNumber);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("openType", "devnew");
        if (ADDNEW.equals(status)) {
            parameter.setStatus(OperationStatus.ADDNEW);
            parameter.setCaption(ResManager.loadKDString("新建应用", "AppDetailViewPlugin_3",
                    BOS_DEVPORTAL_NEW_PLUGIN));
        } else if (EDIT.equals(status)) {
            parameter.setStatus(OperationStatus.EDIT);
            parameter.setCaption(ResManager.loadKDString("修改应用", "AppDetailViewPlugin_4",
                    BOS_DEVPORTAL_NEW_PLUGIN));
            parameter.setPkId(bizAppId);
        } else if (VIEW.equals(status)) {
            parameter.setStatus(OperationStatus.VIEW);
            parameter.setCaption(ResManager.loadKDString("查看应用", "AppDetailViewPlugin_5",
                    BOS_DEVPORTAL_NEW_PLUGIN));
            parameter.setPkId(bizAppId);
        }

        CloseCallBack callBack = new CloseCallBack(this, APPWINDOWCLOSE);
        parameter.setCloseCallBack(callBack);
        // Cached so later handlers know the cloud; the form's close goes to APPWINDOWCLOSE.
        this.getPageCache().put(KEY_BIZCLOUDID, bizCloudId);
        this.getView().showForm(parameter);
    }

    /**
     * Gate for the Git menu items, checked in this order: a selected app, developer permission,
     * ownership by the current developer, and edit permission on the hosting form's app. Export
     * and import are then handled inside this class. The other keys go to GitAppPluginProxy's
     * gitOperate with the app id, the key, the cached session id and type "app".
     */
    private void gitOperate(String operateKey) {
        String bizAppId = getSelectAppId();
        if (StringUtils.isBlank(bizAppId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                    "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        // 校验是否是应用的开发者
        if (!verifyPermission(bizAppId, null)) {
            return;
        }

        // Unlike verifyPermission, this requires the app to belong to the current developer, not
        // just permission on it.
        if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
            this.getView().showTipNotification(DevportalUtil.getNoPermissionTip());
            return;
        }
        // 没有修改权限时，不允许git相关操作
        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "4715a0df000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有修改权限，请先添加修改权限后再试。",
                    "MyAppListOperatePlugin_10", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        if (Key_GITExport.equals(operateKey)) {
            exportAppMeta(bizAppId);
            return;
        } else if (Key_GITImport.equals(operateKey)) {
            importAppMeta(bizAppId);
            return;
        }
        // The session id may be null or empty when none was restored; the proxy receives it as is.
        String sessionId = getPageCache().get(GIT_SESSIONID);
        JSONObject arg = new JSONObject();
        arg.put(BIZAPPID,bizAppId);
        arg.put(GITOPERATEKEY,operateKey);
        arg.put(GITMSG,sessionId);
        arg.put("type", "app");
        GitAppPluginProxy.getProxy(this).invoke("gitOperate",new Object[]{arg});
    }

    /**
     * Opens a single-select lookup of apps that can be extended. When permission verification is
     * on, only the clouds from CustomAppUtil.getPermissionCloudIds are passed, and an empty set
     * ends with a tip. The chosen row returns through SELECTEXTENDAPPLISTCALLBACK into extendApp.
     */
    private void showExtendAPPList() {

        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "4715a0df000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有修改权限，请先添加修改权限后再试。",
                    "MyAppListOperatePlugin_10", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(CUS_ENTITY_ID_APP);
        parameter.setShowTitle(false);
        // The base filter comes from buildQFilter and drops apps that another app already names as
        // its master.
        parameter.getListFilterParameter().setQFilters(buildQFilter());

        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        parameter.getOpenStyle().setInlineStyleCss(css);
        // The tree-list lookup form displays the app entity named above as a single-select F7.
        parameter.setFormId("bos_cdp_apptreelistf7");
        parameter.setLookUp(true);
        parameter.setF7Style(0);

        parameter.setMultiSelect(false);
        parameter.setShowTitle(false);
        parameter.setHasRight(true);
        parameter.setCaption(ResManager.loadKDString("扩展应用", "CustomAppOpertePlugin_0",
                "bos-custom-devportal-plugin"));
        parameter.setCustomParam("focusCloudId", "");
        // Cloud ids are restricted only when the portal verifies permissions; otherwise all clouds
        // are offered.
        if (DevportalUtil.isVerifyPermission()) {
            Set<String> cloudIds = CustomAppUtil.getPermissionCloudIds();

            if (cloudIds == null || cloudIds.isEmpty()) {
                String notification = ResManager.loadKDString("没有符合条件的结果，请检查过滤条件设置。",
                        "AppTreeListPlugin_0", "bos-devportal-plugin");
                this.getView().showTipNotification(notification);
                return;
            }
            parameter.setCustomParam("bizcloudids", cloudIds);
        }
        // 追加隐藏过滤条件
        List<QFilter> hideFilters = CustomAppUtil.buildHideFilters();
        if (hideFilters != null) {
            List<QFilter> listQFilter = parameter.getListFilterParameter().getQFilters();
            listQFilter.addAll(hideFilters);
        }
        parameter.setCloseCallBack(new CloseCallBack(this, SELECTEXTENDAPPLISTCALLBACK));
        this.getView().showForm(parameter);
    }

    /**
     * Collects every non-blank masterid across all apps and excludes those ids. Example: if app B
     * has masterid A, the filter is id not in {A}, so A is hidden. When there are no apps at all,
     * the list is returned empty.
     */
    private List<QFilter> buildQFilter() {
        List<QFilter> qFilters = new ArrayList<>(10);
        // 应用列表，过滤掉有扩展应用的应用
        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
        if (allApps == null || allApps.isEmpty()) { return qFilters; }
        Set<String> masterIds = new HashSet<>(10);
        for (DynamicObject app : allApps) {
            String masterId = app.getString("masterid");
            if (StringUtils.isNotBlank(masterId)) {
                masterIds.add(masterId);
            }
        }
        qFilters.add(new QFilter("id", "not in", masterIds));
        return qFilters;
    }



    /**
     * Resolves the selected app and delegates. The overload is also called with the row chosen in
     * the extend lookup.
     */
    private void extendApp() {
        String bizAppId = getSelectAppId();
        if (StringUtils.isBlank(bizAppId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                    "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        extendApp(bizAppId);
    }

    /**
     * Reads the cloud id and number from the app's runtime info JSON; null runtime info ends the
     * method without a message. Then add permission on the hosting form's app, developer
     * permission and the one-extension rule are checked before the layout form opens.
     */
    private void extendApp(String bizAppId) {
        String appNumber = MetadataDao.getAppNumberByAppId(bizAppId);
        String currentApp = BizAppServiceHelp.getAppRuntimeInfo(appNumber);
        if (currentApp == null) {
            return;
        }

        Map<String, Object> currectAppMap = (Map<String, Object>) JSONObject.parseObject(currentApp, Map.class);
        // cloudId and cloudNum in the runtime info become the cloud params of the new extension
        // app.
        String bizCloudId = (String) currectAppMap.get("cloudId");
        String bizCloudNumber = (String) currectAppMap.get("cloudNum");
        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "47156aff000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有新增权限，请添加新增权限后再试。",
                    "MyAppListOperatePlugin_13", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        if (!verifyPermission(bizAppId, null)) {
            return;
        }
        // Any count other than "0", including a null result, blocks a second extension of the same
        // app.
        String countNumber = DevportalUtil.getParallelExtCountByIsv(bizAppId, BOS_DEVPORTAL_BIZAPP,
                "parentid");
        if (!"0".equals(countNumber)) {
            this.getView().showTipNotification(ResManager.loadKDString("该应用只允许扩展1次。",
                    "MyAppListOperatePlugin_14", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bos_cdp_app_layout");
        parameter.setCustomParam(KEY_BIZCLOUDID, bizCloudId);
        parameter.setCustomParam(BIZCLOUDNUMBER, bizCloudNumber);
        // Tells the layout form to create an extension of bizAppId rather than a plain app; the
        // close returns under appExtendsWindowClose.
        parameter.setCustomParam("apptype", "EXTEND_APP");
        parameter.setCustomParam(BIZAPPID, bizAppId);
        parameter.setCustomParam("openType", "devnew");
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setCaption(ResManager.loadKDString("扩展应用", "MyAppListOperatePlugin_12",
                BOS_DEVPORTAL_NEW_PLUGIN));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "appExtendsWindowClose"));
        this.getPageCache().put(KEY_BIZCLOUDID, bizCloudId);
        this.getView().showForm(parameter);
    }

    /**
     * Checks developer permission, export permission on the hosting form's app, that the app still
     * exists and that it belongs to the current developer, and then opens the export wizard.
     * handleMadeAppDeployCallback reports the wizard's result.
     */
    private void exportApp(String bizAppId) {
        if (!verifyPermission(bizAppId, null)) {
            return;
        }
        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "4730fc9f000004ae");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有导出权限，请先添加导出权限后再试。",
                    "MyAppListOperatePlugin_15", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        // 加载应用数据
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(bizAppId, BOS_DEVPORTAL_BIZAPP);
        if (app == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("应用已删除，请刷新后操作。",
                            "MyAppListOperatePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        // Ownership is checked after the app load, so a deleted app gets the deleted message
        // first.
        if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
            this.getView().showTipNotification(DevportalUtil.getNoPermissionTip());
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_devp_madeapppack_inh1");
        parameter.setCaption(ResManager.loadKDString("应用导出向导", "MyAppListOperatePlugin_16",
                BOS_DEVPORTAL_NEW_PLUGIN));
        parameter.setCustomParam(BIZAPPID, bizAppId);
        parameter.setCustomParam("checkTempAttUrlPerm", true);
        parameter.setCustomParam("attDownloadRight_entityNum", "bos_cdp_portal_grid");
        parameter.setCustomParam("attDownloadRight_appId", "cdp");
        CloseCallBack callBack = new CloseCallBack(this,
                "madeappdeploycallback");
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);

        MultiLangEnumBridge opName = new MultiLangEnumBridge("导出",
                "MyAppListOperatePlugin_17", BOS_DEVPORTAL_NEW_PLUGIN);
        MultiLangEnumBridge opDesc = new MultiLangEnumBridge("导出业务应用",
                "MyAppListOperatePlugin_75", BOS_DEVPORTAL_NEW_PLUGIN);
        // The log entry is written right after the wizard opens, not after it finishes.
        AppUtils.addOpLog(BOS_DEVPORTAL_BIZAPP, "export", BOS_DEVPORTAL_BIZAPP, "1", opName, opDesc);
    }

    /**
     * Imports an app into the cloud focused in the tree. A missing node or id, or the ids "-1" and
     * "0", count as no cloud selected. The cloud id is cached and passed to the install form,
     * whose close returns under installappCallBack.
     */
    private void importApp() {

        TreeView treeView = (TreeView) this.getView().getControl(Key_TreeView);
        TreeView.TreeState treeState = treeView.getTreeState();
        Map<String, Object> focusNode = treeState.getFocusNode();
        // The tree state comes from the client, so the id is compared as text.
        if (focusNode == null || focusNode.get("id") == null
                || focusNode.get("id").equals("-1")
                || focusNode.get("id").equals("0")) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择云。",
                    "MyAppListOperatePlugin_19", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "4730fc9f000003ae");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有导入权限，请先添加导入权限后再试。",
                    "MyAppListOperatePlugin_20", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        String bizCloudId = (String) focusNode.get("id");
        this.getPageCache().put(KEY_BIZCLOUDID, bizCloudId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam(KEY_BIZCLOUDID, bizCloudId);
        parameter.setFormId("bos_devp_installapp");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(this, "installappCallBack");
        parameter.setCloseCallBack(callBack);

        this.getView().showForm(parameter);

        MultiLangEnumBridge opName = new MultiLangEnumBridge("导入", "MyAppListOperatePlugin_21",
                BOS_DEVPORTAL_NEW_PLUGIN);
        MultiLangEnumBridge opDesc = new MultiLangEnumBridge("导入业务应用", "MyAppListOperatePlugin_77",
                BOS_DEVPORTAL_NEW_PLUGIN);
        AppUtils.addOpLog(BOS_DEVPORTAL_BIZAPP, "import", BOS_DEVPORTAL_BIZAPP, "1", opName, opDesc);
    }



    /**
     * Previews an app only when its deploy status is "2" and its visible flag is "1". With a main
     * form, that form opens in a new window under the app number. Without one, an open type of "1"
     * opens the home URL, except for the value "yzj", which gets a not-supported tip. Any other
     * open type asks for a home page.
     */
    private void previewApp() {
        String bizappid = getSelectAppId();
        if (StringUtils.isBlank(bizappid)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                    "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(bizappid, true);
        if (appMetadata == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("应用已删除，请刷新后操作。",
                            "MyAppListOperatePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        String bizAppNumber = appMetadata.getNumber();
        if ("2".equals(appMetadata.getAppElement().getDeployStatus())
                && "1".equals(appMetadata.getAppElement().getVisible())) {
            // An app with dev type "2" previews under its master app's number, loaded through
            // getMasterId.
            if ("2".equals(appMetadata.getDevType())) {
                AppMetadata oriAppMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(appMetadata.getMasterId(), true);
                bizAppNumber = oriAppMetadata.getNumber();
            }
            // The main form id is a form metadata id; its number from bos_formmeta is what the new
            // window opens.
            String mainFormId = appMetadata.getAppElement().getMainFormID();
            if (StringUtils.isNotBlank(mainFormId)) {
                DynamicObject mainFormObject = BusinessDataServiceHelper.loadSingle(mainFormId, "bos_formmeta");
                if (mainFormObject != null) {
                    String formNumber = mainFormObject.getString("number");
                    FormShowParameter fsp = new FormShowParameter();
                    fsp.setAppId(bizAppNumber);
                    fsp.setFormId(formNumber);
                    fsp.setCustomParam(APPID, bizAppNumber);
                    fsp.getOpenStyle().setShowType(ShowType.NewWindow);
                    this.getView().showForm(fsp);
                }
            } else {
                String openType = appMetadata.getAppElement().getOpenType();
                // Only open type "1" leads to the URL branch; other values fall through to the
                // configure-home-page tip.
                if ("1".equals(openType))//URL
                {
                    String homeURL = appMetadata.getAppElement().getHomeURL();
                    if ("yzj".equals(homeURL)) {
                        this.getView().showTipNotification(ResManager.loadKDString("云之家应用暂不支持预览。", "MyAppListOperatePlugin_24", BOS_DEVPORTAL_NEW_PLUGIN));
                        return;
                    }
                    this.getView().openUrl(homeURL);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请先配置应用首页。",
                            "MyAppListOperatePlugin_25", BOS_DEVPORTAL_NEW_PLUGIN));
                }
            }
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("不可见或未启用的应用不可预览。",
                    "MyAppListOperatePlugin_23", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

    }

    /**
     * Refuses deletion without developer permission, while the app's detail tab is open, when the
     * app is already gone, or without delete permission on the hosting form's app. Otherwise it
     * caches what the delete handler needs and asks for confirmation through DevportalUtil.
     */
    private void deleteAppConfirm(String bizAppId) {

        if (!verifyPermission(bizAppId, null)) {
            return;
        }

        // 应用已在页签中打开时不能删除
        String appPageId = getPageCache().get("AppDetailPageId" + bizAppId);
        // The page cache may hold a page id under AppDetailPageId plus the app id; if getView
        // still finds that view, deletion is refused.
        if (StringUtils.isNotBlank(appPageId) && getView().getView(appPageId) != null) {
            this.getView().showTipNotification(ResManager.loadKDString("应用已在页签中打开，不能删除。",
                    "MyAppListOperatePlugin_26", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache(bizAppId, BOS_DEVPORTAL_BIZAPP);
        if (appObj == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("应用已删除，请刷新后操作。", "MyAppListOperatePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "4715e1f1000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有删除权限，请先添加删除权限后再试。",
                    "MyAppListOperatePlugin_27", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }


        String bizAppNumber = appObj.getString("number");
        String pageId = this.getView().getPageId();
        // A null cloud reference becomes an empty cloud id in the cache.
        DynamicObject bizCloud = appObj.getDynamicObject("bizcloud");

        String bizcloudid = bizCloud == null ? "" : bizCloud.getString("id");
        String bizAppName = appObj.getString("name");
        String jSessionId = getPageCache().get(SVN_SESSIONID);

        // 缓存起来，删除成功后回调用
        getPageCache().put(BIZAPPID, bizAppId);
        getPageCache().put(BIZAPPNUMBER, bizAppNumber);
        getPageCache().put(PAGEID, pageId);
        getPageCache().put(KEY_BIZCLOUDID, bizcloudid);
        getPageCache().put(JSESSIONID, jSessionId);

        DevportalUtil.deleteAppConfirm(bizAppId, bizAppNumber, bizAppName, jSessionId,
                this.getView(), this);
    }

    /**
     * Checks in the selected app to SVN. The argument with the app id and the cached session id is
     * built before the checks, and a blank id is caught by verifyPermission. Ownership by the
     * current developer is also required.
     */
    private void checkInApp() {
        String bizAppId = getSelectAppId();
        JSONObject arg = new JSONObject();
        arg.put(BIZAPPID, bizAppId);
        String svnSessionId = getPageCache().get(SVN_SESSIONID);
        arg.put(SVNMSG, svnSessionId);
        if (!verifyPermission(bizAppId, null)) {
            return;
        }
        if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
            this.getView().showTipNotification(DevportalUtil.getNoPermissionTip());
            return;
        }
        SVNManageUtil.checkInApp(arg,this);
    }

    /**
     * Toggles a favourite. A shortcut row for this app and user with a blank page is deleted if it
     * exists and created if it does not. The card row is then restyled through genCollectProps and
     * a matching notification is shown. Example: the first click saves a row and shows
     * "collected", and a second click deletes it.
     */
    private void collect_app(String bizAppId, String entryEntityKey) {
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(bizAppId, BOS_DEVPORTAL_BIZAPP);

        if (app == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("应用已删除，请刷新后操作。",
                            "MyAppListOperatePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        String userid = RequestContext.get().getUserId();
        QFilter q1 = new QFilter("bizapp", "=", bizAppId);
        // The user id text must parse as a long; otherwise Long.valueOf throws
        // NumberFormatException.
        QFilter q2 = new QFilter("user", "=", Long.valueOf(userid));
        QFilter q3 = new QFilter("bizpage", "=", " ");

        QFilter[] filters = {q1, q2, q3};

        int rowIndex = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
        int iscollected = 0;
        // The row index to restyle is read before the save or delete.
        boolean exists = QueryServiceHelper.exists(BOS_DEVPORTAL_SHORTCUT, filters);
        //删除数据
        if (exists) {
            // The row id is found with the same three filters used for the existence check.
            String pkId = QueryServiceHelper.queryOne(BOS_DEVPORTAL_SHORTCUT, "id", filters).getString("id");
            String[] pkIds = {pkId};
            MainEntityType met = EntityMetadataCache.getDataEntityType(BOS_DEVPORTAL_SHORTCUT);
            BusinessDataServiceHelper.delete(met, pkIds);

            MultiLangEnumBridge opName = new MultiLangEnumBridge("取消收藏", "MyAppListOperatePlugin_28",
                    BOS_DEVPORTAL_NEW_PLUGIN);
            MultiLangEnumBridge opDesc = new MultiLangEnumBridge("取消应用的收藏", "MyAppListOperatePlugin_78",
                    BOS_DEVPORTAL_NEW_PLUGIN);
            AppUtils.addOpLog(BOS_DEVPORTAL_BIZAPP, "cancel", BOS_DEVPORTAL_BIZAPP, "1", opName, opDesc);
            iscollected = 0;
        } else {
            //新增数据
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(BOS_DEVPORTAL_SHORTCUT);
            obj.set("user", userid);
            obj.set("bizapp", bizAppId);
            obj.set("bizpage", "");
            DynamicObject[] objs = {obj};
            SaveServiceHelper.save(objs);


            MultiLangEnumBridge opName = new MultiLangEnumBridge("收藏", "MyAppListOperatePlugin_30",
                    BOS_DEVPORTAL_NEW_PLUGIN);
            MultiLangEnumBridge opDesc = new MultiLangEnumBridge("添加应用的收藏", "MyAppListOperatePlugin_79",
                    BOS_DEVPORTAL_NEW_PLUGIN);
            AppUtils.addOpLog(BOS_DEVPORTAL_BIZAPP, "collect", BOS_DEVPORTAL_BIZAPP, "1", opName, opDesc);
            iscollected = 1;
        }

        // The grid is restyled at the current row with the collected or uncollected properties.
        EntryGrid entryGrid = (EntryGrid) getControl(entryEntityKey);

        if (iscollected == 1) {
            entryGrid.setCustomProperties(entryEntityKey, rowIndex, genCollectProps(true));
        } else {
            entryGrid.setCustomProperties(entryEntityKey, rowIndex, genCollectProps(false));
        }

        if (iscollected == 1) {
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("收藏成功。", "MyAppListOperatePlugin_32",
                            BOS_DEVPORTAL_NEW_PLUGIN));
        } else {
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("收藏已取消。", "MyAppListOperatePlugin_33",
                            BOS_DEVPORTAL_NEW_PLUGIN));
        }

    }

    /**
     * Checks in or pushes a cloud through its base app. The repository type comes from the global
     * setting, and the key is shortened to its operation. The cloud must belong to the current
     * developer and pass cloud permission, and a missing or deleted base app shows the hint. Git
     * goes to GitOperationUtil.gitConfirmOperate; SVN builds an argument with the cloud id,
     * number, session id and key.
     */
    private void checkinCloud(DynamicObject cloud, String bizCloudId, String key) {
        boolean isGit = DevportalUtil.isGitManageType();
        // respType is only used to fill the hint message.
        String respType = "svn";
        if (isGit) {
            respType = "git";
        }
        String operateKey = key;
        // Drops the five-character prefix, so "svnclcommit" becomes "commit". Keys of five
        // characters or fewer are used unchanged.
        if (key.length() > 5) {
            operateKey = key.substring(5);
        }
        String bizCloudNumber = cloud.getString("number");
        String sessionId = "";

        if (!AppUtils.checkCloudResourceBelongsToCurDeveloper(bizCloudId)) {
            this.getView().showTipNotification(DevportalUtil.getNoPermissionTip());
            return;
        }

        if (!verifyCloudPermission(bizCloudId, "")) {
            return;
        }

        // The hint asks the user to bind a base app in the cloud first and names the repository
        // type.
        String hint = ResManager.loadKDString("%1$s会签入到当前云的基础应用%2$s路径下，请先在%3$s中绑定基础应用。",
                "MyAppListOperatePlugin_35", BOS_DEVPORTAL_NEW_PLUGIN, getCloudDesc(), respType, getCloudDesc());
        DynamicObject cloudObject = BusinessDataServiceHelper.loadSingle(bizCloudId, BOS_DEVPORTAL_BIZCLOUD,"baseapp");
        // The base app reference, loaded as "baseapp", is read through its "_id" field.
        String bizAppId = cloudObject.getString("baseapp_id");

        if (StringUtils.isBlank(bizAppId)) {
            this.getView().showTipNotification(hint);
            return;
        } else {
            // A bound base app that no longer exists gets the same hint as an unbound one.
            boolean appExist = QueryServiceHelper.exists(BOS_DEVPORTAL_BIZAPP, bizAppId);
            if (!appExist) {
                this.getView().showTipNotification(hint);
                return;
            }
        }

        // Each branch takes the session id of its own type from the page cache.
        if (isGit) {
            sessionId = getPageCache().get(GIT_SESSIONID);
            GitOperationUtil.gitConfirmOperate(bizCloudId, CLOUD, operateKey, sessionId, this);
        } else {
            sessionId = getPageCache().get(SVN_SESSIONID);
            JSONObject arg = new JSONObject();
            arg.put(KEY_BIZCLOUDID, bizCloudId);
            arg.put(BIZCLOUDNUMBER, bizCloudNumber);
            arg.put(SVNSESSIONID, sessionId);
            arg.put("operatekey", operateKey);
            SVNManageUtil.checkinCloud(arg,this, bizAppId);
        }
    }

    /**
     * Opens the related-apps view only when the app is an extension (it has a parentid) or some
     * app names it as parent. Otherwise a message says it has no extensions. The view's close
     * selects the app it returns.
     */
    private void view() {
        String bizAppId = getSelectAppId();
        if (StringUtils.isBlank(bizAppId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                    "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        //加载AppMetadata对象
        AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        if (appMeta == null) {
            this.getView().showTipNotification(ResManager.loadKDString("应用id为空。",
                    "MyAppListOperatePlugin_76", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        // A non-blank parentid means the app itself extends another app.
        String parentid = appMeta.getParentId();

        QFilter qf = new QFilter("parentid", "=", bizAppId);
        QFilter[] filters = {qf};
        boolean hasExtension = QueryServiceHelper.exists(BOS_DEVPORTAL_BIZAPP, filters);



        // Both tests must fail for the no-extension message.
        if (StringUtils.isBlank(parentid) && !hasExtension) {
            this.getView().showMessage(ResManager.loadKDString("当前应用暂无扩展应用。",
                    "MyAppListOperatePlugin_37", BOS_DEVPORTAL_NEW_PLUGIN));
        } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devp_bizappview");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam(BIZAPPID, bizAppId);
            CloseCallBack callBack = new CloseCallBack(this, "viewcallback");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        }
    }

    /**
     * Opens the script editor in a new window for the selected app after the developer and edit
     * permission checks. The app's cloud id and fromProFormDesigner "true" go with it.
     */
    private void scriptManage() {
        String bizAppId = getSelectAppId();
        if (StringUtils.isBlank(bizAppId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。",
                    "MyAppListOperatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        // 校验是否是应用的开发者
        if (!verifyPermission(bizAppId, null)) {
            return;
        }
        // 脚本管理需要修改权限
        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "4715a0df000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有修改权限，请先添加修改权限后再试。",
                    "MyAppListOperatePlugin_10", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }


        // Metadata is needed only for the cloud id; null stops the method with the empty-id tip.
        AppMetadata appmeta=AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);

        if(appmeta==null){
            this.getView().showTipNotification(ResManager.loadKDString("应用id为空。",
                    "MyAppListOperatePlugin_76", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        String bizCloudId=appmeta.getBizCloudID();

        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        parameter.setFormId("bos_devp_kde");
        parameter.setCustomParam(BIZAPPID, bizAppId);
        parameter.setCustomParam(KEY_BIZCLOUDID, bizCloudId);
        parameter.setCustomParam("fromProFormDesigner", "true");
        this.getView().showForm(parameter);
    }

    /**
     * Opens the menu manager after the edit and developer permission checks. The app id and name
     * come from the loaded record.
     */
    private void goto_menuManager(DynamicObject bizapp) {
        if (bizapp == null) {
            this.getView().showTipNotification(ResManager.loadKDString("应用id为空。",
                    "MyAppListOperatePlugin_76", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        boolean isHasPermisson = DevpPermissionUtils.hasBizAppViewPermission(this.getView().getFormShowParameter().getAppId()
                , "4715a0df000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有修改权限，请先添加修改权限后再试。",
                    "MyAppListOperatePlugin_10", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        String bizAppId = bizapp.getString("id");

        if (!verifyPermission(bizAppId, null)) {
            return;
        }
        String bizAppName = bizapp.getString("name");
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // An app that does not belong to the current developer opens in VIEW status.
        if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
            parameter.setStatus(OperationStatus.VIEW);
        }
        parameter.setFormId("bos_devp_appmenu");
        parameter.setCustomParam(BIZAPPID, bizAppId);
        parameter.setCustomParam(BIZAPPNAME, bizAppName);
        this.getView().showForm(parameter);
    }

    /**
     * Enables ("1") or disables ("2") a source app. The app id is cached first, even when a later
     * check fails. The stored deploystatus must equal the requested value, so "1" is the state
     * from which enabling starts and "2" the state from which disabling starts. Example: clicking
     * enable on an app with deploystatus "2" shows the already-enabled tip.
     */
    private void publishApp(String bizAppId, String status) {
        this.getPageCache().put(BIZAPPID, bizAppId);
        DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache(bizAppId, BOS_DEVPORTAL_BIZAPP);
        if (appObj == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("应用已删除，请刷新后操作。",
                            "MyAppListOperatePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        if (!verifyPermission(bizAppId, null)) {
            return;
        }

        // Only apps of type "0" may be enabled or disabled; other types get the choose-source-app
        // tip.
        String deployStatus = appObj.getString("deploystatus");
        String type = appObj.getString("type");
        if (!"0".equals(type)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择源应用",
                    "MyAppListOperatePlugin_38", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        // A mismatch means the app is already in the requested state, and the tip says so.
        if (!status.equals(deployStatus)) {
            if ("1".equals(status)) {
                this.getView().showTipNotification(ResManager.loadKDString("当前应用已启用。",
                        "MyAppListOperatePlugin_39", BOS_DEVPORTAL_NEW_PLUGIN));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("当前应用已禁用。",
                        "MyAppListOperatePlugin_40", BOS_DEVPORTAL_NEW_PLUGIN));
            }
            return;
        }
        // The visible flag may be stored as "1" or "true"; both count as visible.
        boolean visible = "1".equals(appObj.getString("visible"))
                || "true".equals(appObj.getString("visible"));
        if (!visible) {
            String msg = "1".equals(deployStatus) ? ResManager.loadKDString("应用不可见，无法启用。",
                    "MyAppListOperatePlugin_41", BOS_DEVPORTAL_NEW_PLUGIN) : ResManager.loadKDString(
                    "不可见的应用，不能禁用。", "MyAppListOperatePlugin_42", BOS_DEVPORTAL_NEW_PLUGIN);
            this.getView().showMessage(msg);
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("deploystatus", deployStatus);
        parameter.setCustomParam(APPID, bizAppId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_devportal_uploadapp");
        // The app name in the current locale goes into the confirmation message.
        String appName = appObj.getLocaleString("name").getLocaleValue();
        if ("1".equals(deployStatus)) {
            parameter.setCaption(ResManager.loadKDString("启用应用",
                    "MyAppListOperatePlugin_43", BOS_DEVPORTAL_NEW_PLUGIN));
            parameter.setCustomParam("message", String.format(
                    ResManager.loadKDString("确定启用%s吗？", "MyAppListOperatePlugin_44",
                            BOS_DEVPORTAL_NEW_PLUGIN), appName));
            // Both branches close under REFRESHAPPLISTCALLBACK, which restyles the enable state
            // from fresh metadata.
            parameter.setCloseCallBack(new CloseCallBack(this,
                    REFRESHAPPLISTCALLBACK));
            this.getView().showForm(parameter);

        } else {
            parameter.setCaption(ResManager.loadKDString("禁用应用",
                    "MyAppListOperatePlugin_45", BOS_DEVPORTAL_NEW_PLUGIN));
            parameter.setCustomParam("message", String.format(
                    ResManager.loadKDString("确定禁用%s吗？", "MyAppListOperatePlugin_46",
                            BOS_DEVPORTAL_NEW_PLUGIN), appName));
            parameter.setCloseCallBack(new CloseCallBack(this,
                    REFRESHAPPLISTCALLBACK));
            this.getView().showForm(parameter);
        }
    }

    /**
     * Updates the selected app from SVN after the developer permission and ownership checks.
     */
    private void synchronizedApp() {

        String bizAppId = getSelectAppId();
        if (!verifyPermission(bizAppId, null)) {
            return;
        }
        if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
            this.getView().showTipNotification(DevportalUtil.getNoPermissionTip());
            return;
        }
        updateAppWithSVN(bizAppId);

    }

    /**
     * Needs a configured SVN path. Three cases fall back to the login form: no usable session id,
     * no stored login under that id, or a stored login without a username or password. Only a
     * complete stored login goes straight to the source selection form.
     */
    private void updateAppWithSVN(String bizAppId) {
        String svnPath = AppUtils.getSVNPathByAppId(bizAppId);
        if (StringUtils.isBlank(svnPath)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先在svn管理中配置svn路径。",
                    "MyAppListOperatePlugin_47", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        String bizAppNumber = MetadataDao.getAppNumberByAppId(bizAppId);
        String jsessionId = getPageCache().get(SVN_SESSIONID);
        // 需要登录
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam(BIZAPPID, bizAppId);
        parameter.setCustomParam(BIZAPPNUMBER, bizAppNumber);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = null;

        // Blank and the literal texts "undefined" and "null" all count as no session; a fresh UUID
        // then becomes the id that the login will save under.
        if (StringUtils.isBlank(jsessionId) || "undefined".equals(jsessionId)
                || "null".equals(jsessionId)) {
            jsessionId = UUID.randomUUID().toString();
            parameter.setFormId(BOS_DEVP_SVNLOGIN);
            parameter.setCustomParam(SVNOPERATEKEY, SYNCHRONIZED_APP);
            parameter.setCaption(ResManager.loadKDString("登录SVN", "MyAppListOperatePlugin_48",
                    BOS_DEVPORTAL_NEW_PLUGIN));
            callBack = new CloseCallBack(this, SYNCHRNOIZEDSVNLOGINCALLBACK);
        } else {
            // The stored login is looked up in the session store under a key built from the SVN
            // path and the session id.
            String sessionKey = AppUtils.getSessionKey(svnPath, jsessionId);
            SessionDAO sessionDao = SessionDAOFactory.getSessionDAO(jsessionId);
            String loginInfo = sessionDao.getAttribute(sessionKey);
            if (StringUtils.isBlank(loginInfo)) {
                parameter.setFormId(BOS_DEVP_SVNLOGIN);
                parameter.setCustomParam(SVNOPERATEKEY, SYNCHRONIZED_APP);
                parameter.setCaption(ResManager.loadKDString("登录SVN", "MyAppListOperatePlugin_48",
                        BOS_DEVPORTAL_NEW_PLUGIN));
                callBack = new CloseCallBack(this, SYNCHRNOIZEDSVNLOGINCALLBACK);
            } else {
                // The stored value is JSON with username and password fields.
                JSONObject userLogin = JSONObject.parseObject(loginInfo);
                String userName = userLogin.getString(USERNAME);
                String passWord = userLogin.getString(P);
                if (StringUtils.isBlank(userName) || StringUtils.isBlank(passWord)) {
                    parameter.setFormId(BOS_DEVP_SVNLOGIN);
                    parameter.setCustomParam(SVNOPERATEKEY, SYNCHRONIZED_APP);
                    parameter.setCaption(ResManager.loadKDString("登录SVN", "MyAppListOperatePlugin_48",
                            BOS_DEVPORTAL_NEW_PLUGIN));
                    callBack = new CloseCallBack(this, SYNCHRNOIZEDSVNLOGINCALLBACK);
                } else {
                    this.getPageCache().put(BIZAPPID, bizAppId);
                    this.getPageCache().put(BIZAPPNUMBER, bizAppNumber);
                    this.getPageCache().put(USERNAME, userName);
                    this.getPageCache().put(P, passWord);

                    parameter.setFormId("bos_devp_sourceselect");
                    parameter.setCaption(ResManager.loadKDString("更新资源选择",
                            "MyAppListOperatePlugin_49", BOS_DEVPORTAL_NEW_PLUGIN));
                    callBack = new CloseCallBack(this, SOURCESELECTCALLBACK);
                }
            }
        }
        // Written in every branch. The login handler reads the session id from JSESSIONID to save
        // credentials under it, and the source selection handler reads the app id and number.
        this.getPageCache().put(BIZAPPID, bizAppId);
        this.getPageCache().put(BIZAPPNUMBER, bizAppNumber);
        this.getPageCache().put(SVNPATH, svnPath);
        this.getPageCache().put(JSESSIONID, jsessionId);
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    /**
     * Opens SVN or Git management for the selected app. The session id of the current type is
     * passed on and cached under svnmsg together with the app id and number, which
     * handleCodeManageCallback reads back.
     */
    private void codeManage() {
        boolean isGitManageType = DevportalCommonUtil.isGitManageType();
        String sessionId=null;
        if (isGitManageType) {
            sessionId  = getPageCache().get(GIT_SESSIONID);
        } else {
            sessionId  = getPageCache().get(SVN_SESSIONID);
        }
        String bizAppId = getSelectAppId();
        if (!verifyPermission(bizAppId, null)) {
            return;
        }
        String bizAppNumber = MetadataDao.getAppNumberByAppId(bizAppId);

        this.getPageCache().put(BIZAPPID, bizAppId);
        this.getPageCache().put(BIZAPPNUMBER, bizAppNumber);
        this.getPageCache().put(SVNMSG, sessionId);
        // Routing uses DevportalUtil.isGitManageType, while the session choice above used
        // DevportalCommonUtil.isGitManageType.
        boolean isGit = DevportalUtil.isGitManageType();
        String codeManageType = "svn";
        if (isGit) {
            codeManageType = "git";
        }

        if ("svn".equals(codeManageType)) {
            SVNManageUtil.svnManage(bizAppId, bizAppNumber, sessionId,this);
        } else if ("git".equals(codeManageType)) {
            // When the new Git flow is enabled, the proxy's gitManagerNew replaces the older
            // management form.
            if (DevportalCommonUtil.isEnableNewGit()) {
                JSONObject arg = new JSONObject();
                arg.put(BIZAPPID, bizAppId);
                arg.put(GITMSG, sessionId);
                arg.put(BIZAPPNUMBER, bizAppNumber);
                GitAppPluginProxy.getProxy(this).invoke("gitManagerNew", new Object[]{arg});
                return;
            }
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(BOS_DEVP_GITMANAGE);
            parameter.setCustomParam(BIZAPPID, bizAppId);
            parameter.setCustomParam(SVNMSG, sessionId);
            parameter.setCustomParam(BIZAPPNUMBER, bizAppNumber);
            parameter.setCloseCallBack(new CloseCallBack(this,GITMANAGECLOSECALLBACK));
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(parameter);
        }
    }

    /**
     * Runs the language guide check for every closed form, then routes by action id. Many branches
     * first check for return data, so a form closed without a result does nothing there.
     */
    public void closedCallBack(ClosedCallBackEvent e) {
        DevLangGuideChecker.handleDetectCallback(this, e);

        String actionId = e.getActionId();
        switch (actionId) {
            case "svnlogincallback":
                handleSvnLoginCallback(e);
                break;
            case "svnlogincloudcallback":
                handleSvnLoginCloudCallback(e);
                break;
            case SYNCHRNOIZEDSVNLOGINCALLBACK:
                handleSynchrnoizedSvnLoginCallback(e);
                break;
            case "svncheckincallback":
                // Only a check-in form that returned data starts the SVN check-in.
                if (e.getReturnData() != null) {
                    handleAppCheckInWithSVN(e);
                }
                break;
            case GITMANAGECLOSECALLBACK:
                handleGitManageCloseCallback(e);
                break;
            case "appinstallcallback":
            // These forms only need the list refreshed after they close.
            case "cloudWindowClose":
            case "createPageCallBack":
                listApp();
                break;
            case APPWINDOWCLOSE:
            case "entranceAppWindowClose":
            case "appExtendsWindowClose":
                // Refreshes the list, then selects the app the form returned, accepting either
                // bizappId or bizAppId as the key.
                if (e.getReturnData() != null) {
                    Map retMap = (Map) e.getReturnData();
                    if (retMap != null) {
                        listApp();
                        String bizappId = (String) retMap.get("bizappId");
                        if (StringUtils.isBlank(bizappId)) {
                            bizappId = (String) retMap.get("bizAppId");
                        }
                        markTargetPage(bizappId);
                    }
                }
                break;
            case "viewcallback":
                handleViewCallback(e);
                break;
            // The delete confirmation returns data only when the user went through with it.
            case "deleteAllAPPCallBack":
                if (e.getReturnData() != null) {
                    handleDeleteAllAppCallBack(e);
                }
                break;
            case "installappCallBack":
                handleInstallAppCallBack(e);
                break;
            case "homePage_close":
                handleHomePageClose(e);
                break;
            case "synchronizedcallback":
                handleSynchronizedCallback(e);
                break;
            case "madeappdeploycallback":
                handleMadeAppDeployCallback(e);
                break;
            case "codemanagecallback":
                if (e.getReturnData() != null) {
                    handleCodeManageCallback(e);
                }
                break;
            case "svnmanagecallback":
                handleSvnManageCallback(e);
                break;
            // The source selection returns "appmeta" or "formmeta", handled by
            // handleSourceSelectCallback.
            case SOURCESELECTCALLBACK:
                handleSourceSelectCallback(e);
                break;
            case "callback_app_git_login":
                if (e.getReturnData() != null) {
                    handleAppGitLoginCallback(e);
                }
                break;
            case "callback_app_git_check_in":
                if (e.getReturnData() != null) {
                    handleAppCheckInWithGit(e);
                }
                break;
            case "gitcommitcallback":
                if (e.getReturnData() != null) {
                    handleGitCommitCallback(e);
                }
                break;
            case "gitlogincallback":
                if (e.getReturnData() != null) {
                    handleGitLoginCallback(e);
                }
                break;
            case REFRESHAPPLISTCALLBACK:
                handleRefreshAppPublish();
                break;
            case GIT_COMMIT_NEW_CALLBACK:
                if (e.getReturnData() != null) {
                    handleGitCommitNewCallBack(e);
                }
                break;
            // The push result is forwarded to the Git proxy together with the whole event.
            case GIT_PUSH_NEW_CALLBACK:
                if (e.getReturnData() != null) {
                    GitAppPluginProxy.getProxy(this).invoke("gitPushNewCallBack", new Object[]{e});
                }
                break;
            case GIT_PULL_CONFLICT_CALLBACK:
                if (e.getReturnData() != null) {
                    handleGitPullConflictCallBack(e);
                }
                break;
            case GIT_RESTORE_CALL_BACK:
                if (e.getReturnData() != null) {
                    handleGitRestoreCallBack(e);
                }
                break;
            case "gitPullUpdateMetaCallBack":
                if (e.getReturnData() != null) {
                    handleGitPullUpdateMetaCallBack(e);
                }
                break;
            case SELECTEXTENDAPPLISTCALLBACK:
                // Only the first selected row is used; an empty or null selection does nothing.
                ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
                if (rows == null || rows.isEmpty()) { break; }
                ListSelectedRow row = rows.get(0);
                String bizAppId = (String) row.getPrimaryKeyValue();
                extendApp(bizAppId);
                break;
            // The return value "1" from the ISV register form refreshes the shown ISV and the
            // list.
            case "isv_closecallback": {
                String ret = "";
                if (e.getReturnData() != null) {
                    ret = (String)e.getReturnData();
                    if ("1".equals(ret)) {
                        showIsvInfo();
                        listApp();
                    }
                }
                break;
            }
            case "devSet_closecallback": {
                showCodeManageInfo();
                listApp();
                break;
            }
            // After a project pull, the app list and the DCS project info are reloaded.
            case "dcsprojectpullCallback": {
                listApp();
                dcsProjectInfo();
                break;
            }
            case "dcsgitaccountsetCallback": {
                handleDCSGitAccountSetCallback(e);
                break;
            }
            case "dcsprojectmgrclosecallback": {
                dcsProjectInfo();
                // The Git account field is filled only when the page cache says a DCS project is
                // linked.
                if (Boolean.TRUE.toString().equals(this.getPageCache().get("dcsProjectLinked"))) {
                    Map<String, Object> loginInfo = DCSApiHandleUtil.getLoginInfoOrShow(this);
                    if (loginInfo != null) {
                        this.getModel().setValue("dcsgitaccount", loginInfo.get("gitEmail"));
                    }
                }
                break;
            }
            case "dcsGitLoginCallback": {
                DCSIconOperatePluginProxy.proxy(this).handleDCSGitLoginCallback(e);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Continues only when the account form returned a map whose success is Boolean.TRUE. It then
     * shows the account email and reloads the DCS project info through the proxy.
     */
    private void handleDCSGitAccountSetCallback(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        if (StringUtils.isBlank(returnData)) { return; }
        Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
        if (!Boolean.TRUE.equals(returnDataMap.get("success"))) { return; }
        Map<String, Object> loginInfo = DCSApiHandleUtil.getLoginInfo();
        if (loginInfo != null) {
            this.getModel().setValue("dcsgitaccount", loginInfo.get("gitEmail"));
        }
        DCSIconOperatePluginProxy.proxy(this).loadDcsProjectInfo();
    }

    /**
     * The returned text is a serialized GitContext. The metadata update runs first when pullUpdate
     * is set, then the local export when exportToLocal is set, and both may run.
     */
    private void handleGitPullUpdateMetaCallBack(ClosedCallBackEvent e) {
        String gitContext = (String) e.getReturnData();
        GitContext context = SerializationUtils.fromJsonString(gitContext, GitContext.class);
        if(context.getPullUpdate()) {
            GitOperationUtils.updateMetadata(context,this);
        }
        if (context.isExportToLocal()) {
            GitSaveFileHandler saveFileHandler = new GitSaveFileHandler();
            saveFileHandler.handler(context, this);
        }
    }

    /**
     * Forwards the whole event to the Git proxy method of the same name.
     */
    private void handleGitRestoreCallBack(ClosedCallBackEvent e) {
        GitAppPluginProxy.getProxy(this).invoke("gitRestoreCallBack", new Object[]{e});
    }

    private void handleGitPullConflictCallBack(ClosedCallBackEvent e) {
        GitAppPluginProxy.getProxy(this).invoke("gitPullConflictCallBack", new Object[]{e});
    }

    private void handleGitCommitNewCallBack(ClosedCallBackEvent e) {
        GitAppPluginProxy.getProxy(this).invoke("gitCommitNewCallBack",new Object[]{e});
    }

    /**
     * Selects the first row whose cardid equals the bizappid that the view form returned.
     */
    private void handleViewCallback(ClosedCallBackEvent e) {
        if (e.getReturnData() != null) {
            String bizappId = ((JSONObject) e.getReturnData()).getString(BIZAPPID);
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            EntryGrid grid = (EntryGrid) getControl("entryentity");
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject info = entryEntity.get(i);
                if (bizappId.equals(info.getString("cardid"))) {
                    grid.selectRows(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Runs after an enable or disable form closes. It rereads the selected app's deploy status
     * from metadata and restyles the row. A blank status counts as 1; otherwise the text is
     * parsed, so "2" gives 2.
     */
    private void handleRefreshAppPublish() {
        EntryGrid grid = this.getView().getControl("entryentity");
        int[] selRows = grid.getSelectRows();
        if (selRows == null || selRows.length < 1) {
            return;
        }
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        String bizappId = (String)this.getModel().getValue("cardid",index);

        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizappId, false);
        String status = metadata.getAppElement().getDeployStatus();
        int currentStatus = StringUtils.isBlank(status) ? 1 : Integer.parseInt(status);
        renderEnableStyle(currentStatus);
    }

    /**
     * The install form returns a JSON object. An ERROR entry is shown as the failure reason.
     * Otherwise an installmsg map opens the result form, whose close refreshes the list.
     */
    private void handleInstallAppCallBack(ClosedCallBackEvent e) {
        JSONObject message = (JSONObject) e.getReturnData();
        if (message != null) {
            if (message.get(KEY_ERROR) != null) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("应用导入失败，错误原因：%s", "MyAppListOperatePlugin_51"
                                , BOS_DEVPORTAL_NEW_PLUGIN, message.getString(KEY_ERROR)));
            } else if (message.get(INSTALLMSG) != null) {
                // The messages are a map of lists of string maps, passed unchanged to the result
                // form.
                Map<String, List<Map<String, String>>> installMsg = (Map<String, List<Map<String, String>>>) message.get(INSTALLMSG);
                FormShowParameter parameter = new FormShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setFormId("bos_devp_installappmsg");
                parameter.setCaption(ResManager.loadKDString("应用安装结果",
                        "MyAppListOperatePlugin_52", BOS_DEVPORTAL_NEW_PLUGIN));
                parameter.setCustomParam(INSTALLMSG, installMsg);
                CloseCallBack callBack = new CloseCallBack(this, "appinstallcallback");
                parameter.setCloseCallBack(callBack);
                this.getView().showForm(parameter);
            }
        }
    }

    /**
     * Acts only when the returned JSON has a non-blank delapp. The four entries cached by
     * deleteAppConfirm are read and removed before DevportalUtil.deleteAppSource runs, and then
     * the list is refreshed.
     */
    private void handleDeleteAllAppCallBack(ClosedCallBackEvent e) {
        if (e.getReturnData() != null) {
            JSONObject returnMsg = JSONObject.parseObject((String) e.getReturnData());
            String delapp = returnMsg.getString("delapp");
            if (StringUtils.isNotBlank(delapp)) {
                String bizAppId = this.getPageCache().get(BIZAPPID);
                String bizAppNum = this.getPageCache().get(BIZAPPNUMBER);
                String pageId = this.getPageCache().get(PAGEID);
                String bizcloudid = this.getPageCache().get(KEY_BIZCLOUDID);
                this.getPageCache().remove(BIZAPPNUMBER);
                this.getPageCache().remove(BIZAPPID);
                this.getPageCache().remove(PAGEID);
                this.getPageCache().remove(KEY_BIZCLOUDID);
                DevportalUtil.deleteAppSource(bizAppId, bizAppNum, pageId, "", bizcloudid,this.getView());
                listApp();
            }
        }
    }

    /**
     * Handles the SVN login opened for a check-in. The credentials are cached in the page cache
     * first. Then an ERROR entry is shown, or else SVNManageUtil continues with the cached app id
     * and check-in type.
     */
    private void handleSvnLoginCallback(ClosedCallBackEvent e) {
        JSONObject sourceMsg = JSONObject.parseObject((String)e.getReturnData());
        if (sourceMsg != null) {
            String bizAppId = getPageCache().get(BIZAPPID);
            String checkinType = getPageCache().get("checkintype");

            String userName = sourceMsg.getString(USERNAME);
            String passWord = sourceMsg.getString(P);
            String svnPath = sourceMsg.getString(SVNPATH);
            Boolean ischecked = sourceMsg.getBoolean(ISCHECKED);
            this.getPageCache().put(USERNAME, userName);
            this.getPageCache().put(P, passWord);

            // When ischecked is true, the credentials are saved as JSON in the session store under
            // a key built from the SVN path and the JSESSIONID value. That id is then written to
            // client local storage and the page cache for later operations.
            if (ischecked) {
                String uuid = this.getPageCache().get(JSESSIONID);
                SessionDAO sessionDao = SessionDAOFactory.getSessionDAO(uuid);
                String sessionKey = AppUtils.getSessionKey(svnPath, uuid);
                JSONObject userObj = new JSONObject();
                userObj.put(USERNAME,userName);
                userObj.put(P,passWord);
                String userInfo = userObj.toJSONString();
                sessionDao.setAttribute(sessionKey, userInfo);

                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.setClientLocalStorage(SVNMSG, uuid);
                this.getPageCache().put(SVN_SESSIONID, uuid);
            }
            if (StringUtils.isNotBlank(sourceMsg.get(KEY_ERROR))) {
                this.getView().showErrorNotification((String)sourceMsg.get(KEY_ERROR));
            } else {

                SVNManageUtil.svnLoginCallBackView(bizAppId, "", checkinType, this.getView(), this);
            }
        }
    }

    /**
     * Checks in the selected app pages and scripts. The credentials come from the page cache. Each
     * page must pass UnitTestServiceHelper.canCheckIn with code "0"; otherwise the check-in stops
     * and shows the returned message.
     */
    private void handleAppCheckInWithSVN(ClosedCallBackEvent e) {
        JSONObject returnMsg = JSONObject.parseObject((String) e.getReturnData());
        String bizAppId = this.getPageCache().get(BIZAPPID);
        String userName = this.getPageCache().get(USERNAME);
        String passWord = this.getPageCache().get(P);
        String annotation = returnMsg.getString(ANNOTATION);
        // The flag must be present as a Boolean; it tells SVNManageUtil whether the app info
        // itself is checked in.
        boolean checkinappFlag = (Boolean) returnMsg.get(CHECKINAPPFLAG);
        AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        String svnpath = AppUtils.getSVNPathByAppId(bizAppId);
        String number = appMeta.getNumber();
        String localPath = LOCALPATH + number;
        // The id lists and page units arrive as JSON text inside the returned JSON and are parsed
        // here.
        List<String> pageIds = (List<String>) SerializationUtils.fromJsonString((String)returnMsg.get(PAGEIDS), List.class);
        List<String> scriptIds =(List<String>)SerializationUtils.fromJsonString((String)returnMsg.get(SCRIPTIDS), List.class);
        Map<String, String> pageUnits = (Map<String, String>) SerializationUtils.fromJsonString((String) returnMsg.get("pageUnits"), Map.class);
        try {

            // When decoding fails, the error is logged and shown, and the method goes on with the
            // value it already had.
            passWord = Encrypters.decode(passWord);
        } catch (Exception e1) {
            log.error(e1);
            this.getView().showErrorNotification(e1.getMessage());
        }
        for (String formId : pageIds) {
            String message = UnitTestServiceHelper.canCheckIn(formId);
            JSONObject jsonMsg = (JSONObject) JSONObject.parse(message);
            String msg = jsonMsg.getString("msg");
            String code = jsonMsg.getString("code");
            if (!"0".equals(code)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("签入失败。失败原因：%s", "MyAppListOperatePlugin_53",
                                BOS_DEVPORTAL_NEW_PLUGIN, msg));
                return;
            }
        }

        JSONObject checkinReturnMsg = SVNManageUtil.checkIn(bizAppId, APP_TYPE, svnpath, localPath, userName, passWord, annotation,
                checkinappFlag, pageIds, scriptIds,pageUnits);
        // The credentials leave the page cache as soon as the check-in call returns, whatever the
        // result.
        this.getPageCache().remove(USERNAME);
        this.getPageCache().remove(P);
        // The result keys are tested in the order CONFLICT, ERROR, EMPTY COMMIT, SUCCESS, and the
        // first non-blank one decides. The app id stays cached on authentication, 403 and
        // missing-comment errors, and handleSvnAuthConfirmCallBack reads it for a relogin. Every
        // other outcome removes it.
        if (StringUtils.isNotBlank(checkinReturnMsg.get("CONFLICT"))) {
            this.getView().showTipNotification((String)checkinReturnMsg.get("CONFLICT"));
            this.getPageCache().remove(BIZAPPID);
        } else if (StringUtils.isNotBlank(checkinReturnMsg.get(KEY_ERROR))) {
            String authenticationError = (String) checkinReturnMsg.get(KEY_ERROR);
            // An authentication error or a 403 both lead to the same confirm, offering a login
            // with another SVN account.
            if (authenticationError.contains("Authentication required")) {

                this.getView().showConfirm(ResManager.loadKDString("当前SVN账号只有读取权限，是否需要切换其他账号重新登录?",
                        "MyAppListOperatePlugin_54", BOS_DEVPORTAL_NEW_PLUGIN),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(SVNAUTHCALLBACK));
            } else if (authenticationError.contains("403 Forbidden")) {

                this.getView().showConfirm(ResManager.loadKDString("当前SVN账号只有读取权限，是否需要切换其他账号重新登录?",
                        "MyAppListOperatePlugin_54", BOS_DEVPORTAL_NEW_PLUGIN),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(SVNAUTHCALLBACK));
            } else if (authenticationError.contains("Commit must be written comments")) {

                // A missing commit comment keeps the cached app id and only asks for a comment.
                this.getView().showTipNotification(ResManager.loadKDString("请填写SVN注释后再试。",
                        "MyAppListOperatePlugin_55", BOS_DEVPORTAL_NEW_PLUGIN));
            } else {
                this.getPageCache().remove(BIZAPPID);
                this.getView().showErrorNotification((String)checkinReturnMsg.get(KEY_ERROR));
            }
        } else if (StringUtils.isNotBlank(checkinReturnMsg.get("EMPTY COMMIT"))) {
            // An empty commit is reported as no metadata change.
            this.getPageCache().remove(BIZAPPID);
            this.getView().showTipNotification(
                    ResManager.loadKDString("未成功签入，可能原因：元数据无变化。",
                            "MyAppListOperatePlugin_56", BOS_DEVPORTAL_NEW_PLUGIN));
        } else if (StringUtils.isNotBlank(checkinReturnMsg.get("SUCCESS"))) {
            // The success message names the SVN path and stays for 3000 milliseconds.
            this.getPageCache().remove(BIZAPPID);
            this.getView()
                    .showSuccessNotification(
                            ResManager.loadKDString("元数据已签入%s。", "MyAppListOperatePlugin_57",
                                    BOS_DEVPORTAL_NEW_PLUGIN, svnpath), 3000);
        }
    }

    /**
     * The return data names the chosen type. SVN goes to SVNManageUtil.svnManage and Git opens the
     * Git management form, both with the app id, number and session id that codeManage cached.
     */
    private void handleCodeManageCallback(ClosedCallBackEvent e) {
        String codeManageType = e.getReturnData().toString();

        String bizAppNumber = this.getPageCache().get(BIZAPPNUMBER);
        String svnmsg=this.getPageCache().get(SVNMSG);
        String bizAppId = this.getPageCache().get(BIZAPPID);
        if ("svn".equals(codeManageType)) {
            SVNManageUtil.svnManage(bizAppId, bizAppNumber,svnmsg,this);
        } else if ("git".equals(codeManageType)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(BOS_DEVP_GITMANAGE);
            parameter.setCustomParam(BIZAPPID, bizAppId);
            parameter.setCustomParam(SVNMSG, svnmsg);
            parameter.setCustomParam(BIZAPPNUMBER, bizAppNumber);
            parameter.setCloseCallBack(new CloseCallBack(this,GITMANAGECLOSECALLBACK));
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(parameter);
        }
    }

    /**
     * Returned JSON with a non-blank bizappid reopens the Git management form for that app.
     * Otherwise a result of success stores any returned svnSessionId in client local storage and
     * the page cache. The list is refreshed in every case, even without return data.
     */
    private void handleSvnManageCallback(ClosedCallBackEvent e) {
        if (e.getReturnData() != null) {
            JSONObject ret = (JSONObject) e.getReturnData();
            if (ret != null && ret.getString(BIZAPPID) != null
                    && ret.getString(BIZAPPID).trim().length() > 0) {
                FormShowParameter parameter = new FormShowParameter();
                //重新加载git
                parameter.setFormId(BOS_DEVP_GITMANAGE);
                parameter.setCustomParam(BIZAPPID, ret.getString(BIZAPPID));
                parameter.setCustomParam(BIZAPPNUMBER, ret.getString(BIZAPPNUMBER));
                parameter.setCustomParam(SVNMSG, ret.getString(SVNMSG));
                parameter.setCloseCallBack(new CloseCallBack(this,GITMANAGECLOSECALLBACK));
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
            } else {
                // A success result always shows the saved message, even without a new session id.
                if (SUCCESS.equals(ret.getString("result"))) {
                    String svnmsg = ret.getString(SVN_SESSIONID);
                    if (StringUtils.isNotBlank(svnmsg)) {
                        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                        clientViewProxy.setClientLocalStorage(SVNMSG, svnmsg);
                        this.getPageCache().put(SVN_SESSIONID, svnmsg);
                    }
                    this.getView().showSuccessNotification(
                            ResManager.loadKDString("SVN管理保存成功。", "MyAppListOperatePlugin_58",
                                    BOS_DEVPORTAL_NEW_PLUGIN));
                }
            }
        }
        listApp();
    }

    /**
     * Localized name of a business cloud, inserted into cloud captions and messages.
     */
    private String getCloudDesc() {
        return ResManager.loadKDString("业务云", "MyAppListOperatePlugin_60", BOS_DEVPORTAL_NEW_PLUGIN);
    }

    /**
     * Uses the same credential handling as the app login, but the session id comes from the
     * svnsessionid page cache entry. On success it opens the SVN diff for the cloud.
     */
    private void handleSvnLoginCloudCallback(ClosedCallBackEvent e) {
        JSONObject sourceMsg = JSONObject.parseObject((String) e.getReturnData());
        if (sourceMsg != null) {
            String bizAppId = getPageCache().get(BIZAPPID);
            String userName = sourceMsg.getString(USERNAME);
            String passWord = sourceMsg.getString(P);
            String svnPath = sourceMsg.getString(SVNPATH);
            // This session id keys both the session store entry and the client local storage value
            // when ischecked is true.
            String sessionId = getPageCache().get(SVNSESSIONID);
            Boolean ischecked = sourceMsg.getBoolean(ISCHECKED);

            this.getPageCache().put(USERNAME, userName);
            this.getPageCache().put(P, passWord);
            if (ischecked) {
                SessionDAO sessionDao = SessionDAOFactory.getSessionDAO(sessionId);
                String sessionKey = AppUtils.getSessionKey(svnPath, sessionId);

                JSONObject userObj = new JSONObject();
                userObj.put(USERNAME,userName);
                userObj.put(P,passWord);
                String userInfo = userObj.toJSONString();
                sessionDao.setAttribute(sessionKey, userInfo);

                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.setClientLocalStorage(SVNMSG, sessionId);
                this.getPageCache().put(SVN_SESSIONID, sessionId);
            }
            if (StringUtils.isNotBlank(sourceMsg.get(KEY_ERROR))) {
                this.getView().showErrorNotification((String) sourceMsg.get(KEY_ERROR));
            } else {
                String bizCloudNumber = this.getPageCache().get("cloudnumber");
                String bizCloudId = this.getPageCache().get("cloudid");
                FormShowParameter parameter = new FormShowParameter();
                parameter.setCaption(ResManager.loadKDString("签入%s", "MyAppListOperatePlugin_61",
                        BOS_DEVPORTAL_NEW_PLUGIN, String.format("%1$s\"%2$s\"", getCloudDesc(), bizCloudNumber)));
                parameter.setFormId("bos_devp_svndiff");
                // A fresh page id lets the diff form open as a new page each time.
                parameter.setPageId(UUID.randomUUID().toString());
                Map<String, Object> customMap = new HashMap<>();
                // 业务应用Id
                customMap.put(BIZAPPID, bizAppId);
                customMap.put("id", bizCloudId);
                customMap.put("type", CLOUD);
                customMap.put(SVNPATH, svnPath);
                // Compares the local copy against head, in a modal of 1200 by 760.
                customMap.put("oldversion", "locale");
                customMap.put("newversion", "head");
                customMap.put("scene", CLOUD);
                parameter.setCustomParams(customMap);
                OpenStyle style = new OpenStyle();
                StyleCss cssStyle = new StyleCss();
                cssStyle.setHeight("760");
                cssStyle.setWidth("1200");
                style.setInlineStyleCss(cssStyle);
                style.setShowType(ShowType.Modal);
                parameter.setOpenStyle(style);
                this.getView().showForm(parameter);
            }
            // The session, app and cloud entries are removed whether or not an error was shown.
            this.getPageCache().remove(SVNSESSIONID);
            this.getPageCache().remove(BIZAPPID);
            this.getPageCache().remove("cloudnumber");
            this.getPageCache().remove("cloudid");
        }
    }

    /**
     * "success" reports a built package; any other returned text is shown as the export error.
     */
    private void handleMadeAppDeployCallback(ClosedCallBackEvent e) {

        if (e.getReturnData() != null) {
            String returnMsg = (String) e.getReturnData();
            if ("success".equals(returnMsg)) {
                this.getView().showSuccessNotification(ResManager.loadKDString("应用工具包制作成功。",
                        "MyAppListOperatePlugin_62", BOS_DEVPORTAL_NEW_PLUGIN));
            } else {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("应用导出失败，错误原因：%s",
                                "MyAppListOperatePlugin_63", BOS_DEVPORTAL_NEW_PLUGIN, returnMsg));
            }
        }
    }

    /**
     * The text "gitmanage" means the Git form finished: the list is refreshed, and if no Git
     * session is cached, one is requested from client local storage. Any other return data is read
     * as a JSON object naming an app, and SVN management opens for it.
     */
    private void handleGitManageCloseCallback(ClosedCallBackEvent e) {
        if (e.getReturnData() != null) {

            if ("gitmanage".equals(e.getReturnData().toString())) {
                listApp();
                String sessionId = this.getPageCache().get(GIT_SESSIONID);
                if (StringUtils.isBlank(sessionId)) {
                    IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                    clientViewProxy.getClientLocalStorage(GITMSG);
                }
            }else{
                JSONObject ret = (JSONObject) e.getReturnData();
                String bizAppId = ret.getString(BIZAPPID);
                String bizAppNumber = ret.getString(BIZAPPNUMBER);
                String svnMsg = ret.getString(SVNMSG);
                SVNManageUtil.svnManage(bizAppId, bizAppNumber, svnMsg,this);
            }
        }
    }

    /**
     * "appmeta" asks to confirm restoring the app info from SVN, which
     * handleSvnUpdateConfirmCallBack then runs. "formmeta" opens the form metadata update with the
     * cached app and credentials.
     */
    private void handleSourceSelectCallback(ClosedCallBackEvent e) {
        if (e.getReturnData() != null) {
            String type = e.getReturnData().toString();
            if ("appmeta".equals(type)) {
                this.getView().showConfirm(ResManager.loadKDString("确定要将应用信息（菜单、功能分组）恢复到svn最新版本吗？",
                        "MyAppListOperatePlugin_64", BOS_DEVPORTAL_NEW_PLUGIN),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener("svnUpdateCallBack"));
            } else if ("formmeta".equals(type)) {
                String bizAppId = this.getPageCache().get(BIZAPPID);
                String bizAppNumber = this.getPageCache().get(BIZAPPNUMBER);
                String password = this.getPageCache().get(P);
                String userName = this.getPageCache().get(USERNAME);
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("bos_devp_formmetadisplay");
                parameter.setCustomParam(BIZAPPID, bizAppId);
                parameter.setCustomParam(BIZAPPNUMBER, bizAppNumber);
                parameter.setCustomParam(P, password);
                parameter.setCustomParam(USERNAME, userName);
                parameter.setCaption(ResManager.loadKDString("表单元数据更新",
                        "MyAppListOperatePlugin_65", BOS_DEVPORTAL_NEW_PLUGIN));
                CloseCallBack callBack = new CloseCallBack(this,
                        "formmetadisplaycalllback");
                parameter.setCloseCallBack(callBack);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
            }

        }
    }

    /**
     * Remembers the Git session id only when ischecked is true, then commits the app with the
     * returned URL, repository, branch, root path and credentials.
     */
    private void handleAppGitLoginCallback(ClosedCallBackEvent e) {

        JSONObject sourceMsg = JSONObject.parseObject((String) e.getReturnData());
        String sessionId = sourceMsg.getString(GITMSG);
        String gitUrl = sourceMsg.getString(GITURL);
        String username = sourceMsg.getString(USERNAME);
        String password = sourceMsg.getString(P);
        String gitRepository = sourceMsg.getString(GITREPOSITORY);
        String gitbranch = sourceMsg.getString("gitbranch");
        String gitrootpath = sourceMsg.getString("gitrootpath");
        String bizAppId= sourceMsg.getString(BIZAPPID);
        Boolean ischecked = sourceMsg.getBoolean(ISCHECKED);
        if (ischecked) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.setClientLocalStorage(GITMSG, sessionId);
            this.getPageCache().put(GIT_SESSIONID, sessionId);
        }
        GitOperationUtil.commitByApp(bizAppId, gitUrl, gitRepository, gitbranch, gitrootpath,
                sessionId, this, username, password);
    }

    /**
     * Prepares a Git commit. The app id comes from the page cache and falls back to the returned
     * one. The credentials are cached, and all selected ids and units are serialized again into
     * commitParams, which is stored in the page cache under that name before beforeGitOperate runs
     * with the returned key, type and session.
     */
    private void handleAppCheckInWithGit(ClosedCallBackEvent e) {
        JSONObject returnMsg = JSONObject.parseObject((String) e.getReturnData());
        String bizAppId = this.getPageCache().get(BIZAPPID);
        if (StringUtils.isBlank(bizAppId)) {
            bizAppId = (String)returnMsg.get(BIZAPPID);
        }
        String userName = (String)returnMsg.get(USERNAME);
        String passWord = (String)returnMsg.get(P);
        this.getPageCache().put(USERNAME, userName);
        this.getPageCache().put(P, passWord);
        String annotation = returnMsg.getString(ANNOTATION);
        AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        AppUtils.getSVNPathByAppId(bizAppId);
        String number = appMeta.getNumber();
        String localPath = LOCALPATH + number;
        List<String> pageIds = (List<String>) SerializationUtils.fromJsonString((String) returnMsg.get(PAGEIDS), List.class);
        Map<String, String> pageUnits = (Map<String, String>) SerializationUtils.fromJsonString((String) returnMsg.get("pageUnits"), Map.class);
        Map<String, String> scriptUnits = (Map<String, String>) SerializationUtils.fromJsonString((String) returnMsg.get("scriptUnits"), Map.class);
        JSONObject commitParams = new JSONObject();
        commitParams.put(GITOPERATEKEY, COMMIT);
        commitParams.put(BIZAPPID,bizAppId);
        commitParams.put("type","app");
        commitParams.put(ANNOTATION, annotation);
        // Each list or map is turned back into JSON text so commitParams holds only strings, apart
        // from the check-in flag.
        commitParams.put(PAGEIDS, SerializationUtils.toJsonString(pageIds));
        List<String> scriptIds = (List<String>) SerializationUtils.fromJsonString((String) returnMsg.get(SCRIPTIDS), List.class);
        commitParams.put(SCRIPTIDS, SerializationUtils.toJsonString(scriptIds));
        List<String> unitTestIds = (List<String>) SerializationUtils.fromJsonString((String) returnMsg.get("unittestids"), List.class);
        commitParams.put("unittestids", SerializationUtils.toJsonString(unitTestIds));
        commitParams.put(CHECKINAPPFLAG, returnMsg.get(CHECKINAPPFLAG));
        commitParams.put("pageUnits", SerializationUtils.toJsonString(pageUnits));
        commitParams.put("scriptUnits", SerializationUtils.toJsonString(scriptUnits));
        this.getPageCache().put("commitParams", commitParams.toJSONString());
        String type = (String) returnMsg.get("type");
        String gitOperateKey = (String) returnMsg.get(GITOPERATEKEY);
        String sessionId = (String) returnMsg.get(GITMSG);
        GitOperationUtil.beforeGitOperate(gitOperateKey, bizAppId,type,sessionId,this);
    }

    /**
     * Maps the commit result text. The two nochange values show a no-change message and success
     * shows a success message. success_commitandpush prepares and then pushes. Anything else is
     * shown as the failure reason.
     */
    private void handleGitCommitCallback(ClosedCallBackEvent event) {
        JSONObject returnResult = JSONObject.parseObject(event.getReturnData().toString());
        String result = returnResult.getString("result");
        if ("nochange".equals(result) || "nochange_commitandpush".equals(result)) {
            this.getView().showMessage(
                    ResManager.loadKDString("内容没有变化,无需提交。", "MyAppListOperatePlugin_66",
                            BOS_DEVPORTAL_NEW_PLUGIN));
        } else if ("success".equals(result)) {
            this.getView().showMessage(
                    ResManager.loadKDString("提交成功。", "MyAppListOperatePlugin_67",
                            BOS_DEVPORTAL_NEW_PLUGIN));
        } else if ("success_commitandpush".equals(result)) {

            // beforePush fills this array and returns whether to push; push then receives the same
            // array.
            JSONArray fileArray = new JSONArray();
            String gitUrl = returnResult.getString(GITURL);
            String personalGitRepository = returnResult.getString(PERSONALGITREPOSITORY);
            String id = returnResult.getString("id");
            String type = returnResult.getString("type");
            String userName = returnResult.getString(USERNAME);
            String passWord = returnResult.getString(P);
            String gitBranch = returnResult.getString("gitbranch");
            String gitRootpath = returnResult.getString("gitrootpath");
            String bizAppId = returnResult.getString(BIZAPPID);
            boolean shouldPush = GitOperationUtil.beforePush(fileArray, gitUrl, personalGitRepository,gitBranch,
                    gitRootpath, id,type,this,userName,passWord);
            if (shouldPush) {
                String gitRepository = returnResult.getString(GITREPOSITORY);
                String projectURL = returnResult.getString("projecturl");
                GitOperationUtil.push(bizAppId, gitUrl, gitRepository, gitBranch, gitRootpath, personalGitRepository, projectURL, userName,
                        passWord, type, this, fileArray);
            }
        } else {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("提交失败：%s", "MyAppListOperatePlugin_68",
                            BOS_DEVPORTAL_NEW_PLUGIN, result));
        }
    }

    /**
     * Runs the requested Git operation with the returned connection details and operation id, type
     * and key first, and then remembers the session id when ischecked is true.
     */
    private void handleGitLoginCallback(ClosedCallBackEvent event) {
        JSONObject sourceMsg = JSONObject.parseObject((String) event.getReturnData());
        String userName = sourceMsg.getString(USERNAME);
        String passWord = sourceMsg.getString(P);
        String sessionId = sourceMsg.getString(GITMSG);
        String gitUrl = sourceMsg.getString(GITURL);
        String gitOperateKey = sourceMsg.getString(GITOPERATEKEY);
        String gitOperateId = sourceMsg.getString(GITOPERATEID);
        String gitOperateType = sourceMsg.getString(GITOPERATETYPE);
        String gitRepository = sourceMsg.getString(GITREPOSITORY);
        String gitBranch = sourceMsg.getString("gitbranch");
        String gitRootpath = sourceMsg.getString("gitrootpath");
        String bizAppId=sourceMsg.getString(BIZAPPID);
        String personalGitRepository = sourceMsg.getString(PERSONALGITREPOSITORY);
        GitOperationUtil.gitOperate(bizAppId, gitUrl, gitRepository, gitBranch, gitRootpath, personalGitRepository,
                userName, passWord, gitOperateKey, gitOperateId, gitOperateType, this);
        Boolean ischecked = sourceMsg.getBoolean(ISCHECKED);
        if (ischecked) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.setClientLocalStorage(GITMSG, sessionId);
            this.getPageCache().put(GIT_SESSIONID, sessionId);
        }
    }

    /**
     * Works like handleSvnLoginCallback, but for an app update. On success it caches the app id
     * and credentials again and opens the update source selection form.
     */
    private void handleSynchrnoizedSvnLoginCallback(ClosedCallBackEvent e) {
        JSONObject loginMsg = JSONObject.parseObject((String)e.getReturnData());
        if (loginMsg != null) {
            String bizAppId = this.getPageCache().get(BIZAPPID);
            String userName = loginMsg.getString(USERNAME);
            String passWord = loginMsg.getString(P);
            String svnPath = loginMsg.getString(SVNPATH);
            Boolean ischecked = loginMsg.getBoolean(ISCHECKED);
            this.getPageCache().put(USERNAME, userName);
            this.getPageCache().put(P, passWord);
            if (ischecked) {
                String uuid = this.getPageCache().get(JSESSIONID);
                String sessionKey = AppUtils.getSessionKey(svnPath, uuid);
                SessionDAO sessionDao = SessionDAOFactory.getSessionDAO(uuid);
                JSONObject userObj = new JSONObject();
                userObj.put(USERNAME,userName);
                userObj.put(P,passWord);
                String userInfo = userObj.toJSONString();
                sessionDao.setAttribute(sessionKey, userInfo);

                IClientViewProxy clientViewProxy =this.getView().getService(IClientViewProxy.class);
                clientViewProxy.setClientLocalStorage(SVNMSG, uuid);
                this.getPageCache().put(SVN_SESSIONID, uuid);
            }
            if (StringUtils.isNotBlank(loginMsg.get(KEY_ERROR))) {
                this.getView().showErrorNotification((String)loginMsg.get(KEY_ERROR));
            } else {
                this.getPageCache().put(BIZAPPID, bizAppId);
                this.getPageCache().put(USERNAME, userName);
                this.getPageCache().put(P, passWord);
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("bos_devp_sourceselect");
                parameter.setCaption(ResManager.loadKDString("更新资源选择",
                        "MyAppListOperatePlugin_49", BOS_DEVPORTAL_NEW_PLUGIN));
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                CloseCallBack callBack = new CloseCallBack(this, SOURCESELECTCALLBACK);
                parameter.setCloseCallBack(callBack);
                this.getView().showForm(parameter);
            }
        }
    }

    /**
     * Cleans up after a synchronize. The trace path is cut before its first "metadata", reduced to
     * its last name segment by FilenameUtils.getName, and resolved against the working directory.
     * If that file exists it is removed with AppUtils.deleteKd, and the app folder named by the
     * last segment of apppath is deleted when it is a folder with no entries.
     */
    private void handleSynchronizedCallback(ClosedCallBackEvent e) {
        JSONObject returnMsg = JSONObject.parseObject((String)e.getReturnData());
        if (returnMsg != null && returnMsg.size() > 0) {
            String appPath = returnMsg.getString("apppath");
            String traceIdPath = returnMsg.getString("traceidpath");
            traceIdPath = traceIdPath.split("metadata")[0];
            File traceIdFile = new File(FilenameUtils.getName(traceIdPath));
            if (traceIdFile.exists()) {
                AppUtils.deleteKd(traceIdFile);
                File appNumberFile = new File(FilenameUtils.getName(appPath));
                // The app folder is only checked after the trace file existed and was removed.
                if (appNumberFile.isDirectory() && appNumberFile.listFiles().length == 0) {
                    boolean appDelete = appNumberFile.delete();
                    if (appDelete) {
                        log.debug(appNumberFile + "delete:" + appDelete);
                    }
                }
            }
        }
    }

    /**
     * cloudDeleteCallBack, svnUpdateCallBack and the two Git ids act only on Yes. The SVN auth id
     * goes to its handler for either answer. dcsprojectmgr opens the project manager whatever was
     * chosen.
     */
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);

        if ("cloudDeleteCallBack".equals(e.getCallBackId()) && MessageBoxResult.Yes.equals(e.getResult())) {

            // The cloud id cached by deleteCloudConfirm is removed before deleteCloud runs.
            String bizCloudId = getPageCache().get(KEY_BIZCLOUDID);
            getPageCache().remove(KEY_BIZCLOUDID);
            deleteCloud(bizCloudId);
        } else if (SVNAUTHCALLBACK.equals(e.getCallBackId())) {
            handleSvnAuthConfirmCallBack(e);
        } else if ("svnUpdateCallBack".equals(e.getCallBackId()) && MessageBoxResult.Yes.equals(e.getResult())) {
            handleSvnUpdateConfirmCallBack();
        } else if ("gitOperateCallBack".equals(e.getCallBackId()) && MessageBoxResult.Yes.equals(e.getResult())) {
            handleGitOperateConfirmCallBack();
        } else if (GIT_COMMIT_PUSH_CONFIRM_BACK.equals(e.getCallBackId()) && MessageBoxResult.Yes.equals(e.getResult())) {
            handleGitCommitAndPushConfirmBack();
        } else if ("dcsprojectmgr".equals(e.getCallBackId())) {
            showDcsProjectMgr();
        }
    }

    /**
     * Opens the project manager. On close, the DCS project info reloads and the Git account field
     * refreshes if a project is linked.
     */
    private void showDcsProjectMgr() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("dcsplat_projectmgr");
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        fsp.setOpenStyle(openStyle);
        fsp.setCloseCallBack(new CloseCallBack(this, "dcsprojectmgrclosecallback"));
        this.getView().showForm(fsp);
    }

    /**
     * Forwards the confirmed commit-and-push to the Git proxy with an empty argument.
     */
    private void handleGitCommitAndPushConfirmBack() {
        GitAppPluginProxy.getProxy(this).invoke("gitCommitAndPushConfirmBack", new Object[]{""});
    }

    /**
     * Refuses deletion without cloud permission, when the two AppUtils ISV checks reject this
     * cloud's ISV for the current account, or while any app belongs to the cloud. Otherwise it
     * caches the cloud id and asks for confirmation under cloudDeleteCallBack.
     */
    private void deleteCloudConfirm(DynamicObject cloud, String bizCloudId) {

        if (!verifyCloudPermission(bizCloudId, "")) {
            return;
        }

        //获取isv
        String cloudIsv = cloud == null ? "" : cloud.getString("isv");
        if (!AppUtils.acctIsvIsKingdee(false) && AppUtils.isKingdeeIsv(cloudIsv)) {
            this.getView().showMessage(
                    ResManager.loadKDString("金蝶原厂云不可删除。",
                            "MyAppListOperatePlugin_69", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        //查找是否存在应用.
        boolean hasApp = isHaveApp(bizCloudId);
        if (hasApp) {
            this.getView().showMessage(
                    ResManager.loadKDString("当前%s下存在应用，不允许删除。",
                            "MyAppListOperatePlugin_70", BOS_DEVPORTAL_NEW_PLUGIN, getCloudDesc()));
            return;
        }

        String cloudName = cloud == null ? "" : cloud.getString("name");
        getPageCache().put(KEY_BIZCLOUDID, bizCloudId);
        this.getView().showConfirm(
                String.format(ResManager.loadKDString("确定删除%s吗？",
                "MyAppListOperatePlugin_71", BOS_DEVPORTAL_NEW_PLUGIN), cloudName),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener("cloudDeleteCallBack"));
    }

    /**
     * True when at least one app references this cloud through bizcloud.
     */
    private boolean isHaveApp(String bizCloudId) {
        QFilter q = new QFilter("bizcloud", "=", bizCloudId);
        QFilter[] filters = {q};
        return QueryServiceHelper.exists(BOS_DEVPORTAL_BIZAPP, filters);
    }

    /**
     * A blank id does nothing. Otherwise the cloud is deleted, its creator's cached cloud
     * permissions are cleared, the list is refreshed and the deletion is logged.
     */
    private void deleteCloud(String bizCloudId) {
        if (StringUtils.isBlank(bizCloudId)) {
            return;
        }

        // The creator is read before the delete, while the cloud record still exists.
        Long creatorId = DevportalUtil.getUserByCloudId(bizCloudId);

        Object[] ids = new Object[]{bizCloudId};
        IDataEntityType type = EntityMetadataCache.getDataEntityType(BOS_DEVPORTAL_BIZCLOUD);
        DeleteServiceHelper.delete(type, ids);

        if (creatorId != null) {
            // 清除创建者的云权限缓存
            DevportalCache.clearPermissionCloudUser(creatorId);
        }
        listApp();
        this.getView().showMessage(
                ResManager.loadKDString("删除成功。", "MyAppListOperatePlugin_72", BOS_DEVPORTAL_NEW_PLUGIN));

        MultiLangEnumBridge opName = new MultiLangEnumBridge("删除", "MyAppListOperatePlugin_73",
                BOS_DEVPORTAL_NEW_PLUGIN);
        MultiLangEnumBridge opDescription = new MultiLangEnumBridge("删除%s",
                "MyAppListOperatePlugin_80", BOS_DEVPORTAL_NEW_PLUGIN);
        AppUtils.addOpLog(BOS_DEVPORTAL_BIZCLOUD, "save", BOS_DEVPORTAL_BIZCLOUD, "1", opName, opDescription,
                new String[]{getCloudDesc()});
    }

    /**
     * Reads and removes the cached app and session ids, then runs svnrevert on the app through
     * SvnOperationUtil.
     */
    private void handleSvnUpdateConfirmCallBack() {
        String bizAppId = getPageCache().get(BIZAPPID);
        String sessionId = this.getPageCache().get(JSESSIONID);
        this.getPageCache().remove(BIZAPPID);
        this.getPageCache().remove(JSESSIONID);
        SvnOperationUtil.beforeSvnOperate("svnrevert", bizAppId, "app", sessionId, false, this);
    }

    /**
     * Yes opens the SVN login for the cached app under svnlogincallback; No clears the cached app
     * id.
     */
    private void handleSvnAuthConfirmCallBack(MessageBoxClosedEvent e) {
        if (MessageBoxResult.Yes.equals(e.getResult())) {
            String bizAppId = this.getPageCache().get(BIZAPPID);
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(BOS_DEVP_SVNLOGIN);
            parameter.setCaption(ResManager.loadKDString("登录SVN", "MyAppListOperatePlugin_48",
                    BOS_DEVPORTAL_NEW_PLUGIN));
            parameter.setCustomParam(BIZAPPID, bizAppId);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack callBack = new CloseCallBack(this, "svnlogincallback");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        } else {
            this.getPageCache().remove(BIZAPPID);
        }
    }

    /**
     * The "gitinfo" entry holds the operation id, type, key and session id as JSON. It is removed
     * before beforeGitOperate runs.
     */
    private void handleGitOperateConfirmCallBack() {
        JSONObject gitInfo = JSONObject.parseObject(getPageCache().get("gitinfo"));
        String id = gitInfo.getString(GITOPERATEID);
        String type = gitInfo.getString(GITOPERATETYPE);
        String operateKey = gitInfo.getString(GITOPERATEKEY);
        String sessionId= gitInfo.getString("gitoperatesessionid");

        getPageCache().remove("gitinfo");
        GitOperationUtil.beforeGitOperate(operateKey, id,type,sessionId,this);
    }

    /**
     * Caches and passes pageType, then picks the permission item and caption by form id. The
     * entrance form takes its caption from pageType "0" to "3", and other values leave it unset.
     * An unknown form id opens with no check and no caption. Every form closes under
     * homePage_close.
     */
    private void gotoNewPageOrExtendPage(String formId, String pageType) {
        this.getPageCache().put("pageType", pageType);

        FormShowParameter showNewParameter = new FormShowParameter();
        showNewParameter.getOpenStyle().setShowType(ShowType.Modal);
        showNewParameter.setCustomParam("pageType", pageType);
        if (FORMID_ENTRANCE.equalsIgnoreCase(formId)) {
            boolean isHasPermisson = AppUtils.checkPagePermission(BOS_DEVPORTAL_BIZPAGELIST,
                    "47156aff000000ac");
            if (!isHasPermisson) {
                this.getView().showMessage(
                        ResManager.loadKDString("没有权限，请添加权限后再试。",
                                "BizPageListPlugin_22", BOS_DEVPORTAL_NEW_PLUGIN));
                return;
            }
            if ("0".equals(pageType)) {
                showNewParameter.setCaption(ResManager.loadKDString("新建业务对象",
                        "EntityObjectCardplugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            } else if ("1".equals(pageType)) {
                showNewParameter.setCaption(ResManager.loadKDString("新建页面", "EntityObjectCardplugin_1",
                        BOS_DEVPORTAL_NEW_PLUGIN));
            } else if ("2".equals(pageType)) {

                showNewParameter.setCaption(ResManager.loadKDString("新建报表", "EntityObjectCardplugin_2",
                        BOS_DEVPORTAL_NEW_PLUGIN));
            } else if ("3".equals(pageType)) {
                showNewParameter.setCaption(ResManager.loadKDString("新建参数", "EntityObjectCardplugin_3",
                        BOS_DEVPORTAL_NEW_PLUGIN));
            }
        } else if (FORMID_EXTEND_GUIDE.equals(formId)) {
            // Extension needs a different permission item from creation; the caption again follows
            // pageType "0" to "3".
            boolean isHasPermisson = AppUtils.checkPagePermission(BOS_DEVPORTAL_BIZPAGELIST,
                    "4715a0df000000ac");
            if (!isHasPermisson) {
                this.getView().showMessage(
                        ResManager.loadKDString("没有权限，请添加权限后再试。",
                                "BizPageListPlugin_22", BOS_DEVPORTAL_NEW_PLUGIN));
                return;
            }
            switch (pageType) {
                case "0":
                    showNewParameter.setCaption(ResManager.loadKDString("扩展业务对象",
                            "EntityObjectCardplugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
                    break;
                case "1":
                    showNewParameter.setCaption(ResManager.loadKDString("扩展页面",
                            "EntityObjectCardplugin_5", BOS_DEVPORTAL_NEW_PLUGIN));
                    break;
                case "2":
                    showNewParameter.setCaption(ResManager.loadKDString("扩展报表",
                            "EntityObjectCardplugin_6", BOS_DEVPORTAL_NEW_PLUGIN));
                    break;
                case "3":
                    showNewParameter.setCaption(ResManager.loadKDString("扩展参数",
                            "EntityObjectCardplugin_7", BOS_DEVPORTAL_NEW_PLUGIN));
                    break;
                default:
                    break;
            }
        } else if (FORMID_NEWGUIDE.equals(formId)) {
            boolean isHasPermisson = AppUtils.checkPagePermission(BOS_DEVPORTAL_BIZPAGELIST,
                    "47156aff000000ac");
            if (!isHasPermisson) {
                this.getView().showMessage(
                        ResManager.loadKDString("没有权限，请添加权限后再试。",
                                "BizPageListPlugin_22", BOS_DEVPORTAL_NEW_PLUGIN));
                return;
            }
            showNewParameter.setCaption(ResManager.loadKDString("新建对象",
                    "CustomAppOpertePlugin_1", "bos-custom-devportal-plugin"));
        }
        // homePage_close refreshes the list and opens the detail and designer for what was
        // created.
        showNewParameter.setFormId(formId);
        showNewParameter.setCloseCallBack(new CloseCallBack(this,
                "homePage_close"));
        this.getView().showForm(showNewParameter);
    }

    /**
     * Opens the inherit-object guide after the same page permission check as creation; it also
     * closes under homePage_close.
     */
    private void gotoInheritPage() {
        boolean isHasPermisson = AppUtils.checkPagePermission(BOS_DEVPORTAL_BIZPAGELIST,
                "47156aff000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(
                    ResManager.loadKDString("没有权限，请添加权限后再试。",
                            "BizPageListPlugin_22", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORMID_INHERITGUIDE);
        parameter.setCaption(ResManager.loadKDString("继承对象", "CustomAppOpertePlugin_2",
                "bos-custom-devportal-plugin"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(this, "homePage_close");
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    /**
     * Scans every row, so the last row whose cardid matches wins. With no match, rowIndex stays -1
     * and that value is passed to selectRows.
     */
    private void markTargetPage(String bizAppId) {
        if (StringUtils.isNotBlank(bizAppId)) {
            EntryGrid grid = (EntryGrid) getControl("entryentity");
            int rowIndex = -1;
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject info = entryEntity.get(i);
                if (bizAppId.equals(info.getString("cardid"))) {
                    rowIndex = i;
                }
            }
            grid.selectRows(rowIndex, true);
        }
    }

    /**
     * Three SVN items: settings, commit and update, with keys that itemClick routes.
     */
    private List<Map<String, String>> buildSvnItems() {
        List<Map<String, String>> items = new ArrayList<>(10);
        items.add(buildItem(Key_SVNSet, ResManager.loadKDString("配置", "CustomAppListPlugin_4",
                "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_SVNCommit, ResManager.loadKDString("提交",
                "CustomAppListPlugin_2", "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_SVNUpdate, ResManager.loadKDString("更新",
                "CustomAppListPlugin_10", "bos-custom-devportal-plugin")));
        return items;
    }

    /**
     * Eight Git items; in itemClick, settings go to codeManage and the rest to gitOperate.
     */
    private List<Map<String, String>> buildGitItems() {
        List<Map<String, String>> items = new ArrayList<>(10);
        items.add(buildItem(Key_GITSet, ResManager.loadKDString("配置", "CustomAppListPlugin_4",
                "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_GITCommit, ResManager.loadKDString("提交", "CustomAppListPlugin_2",
                "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_GITPush, ResManager.loadKDString("推送", "CustomAppListPlugin_3",
                "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_GITRevert, ResManager.loadKDString("还原", "CustomAppListPlugin_5",
                "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_GITPull, ResManager.loadKDString("拉取", "CustomAppListPlugin_6",
                "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_GITLog, ResManager.loadKDString("日志", "CustomAppListPlugin_7",
                "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_GITImport, ResManager.loadKDString("导入", "CustomAppListPlugin_8",
                "bos-custom-devportal-plugin")));
        items.add(buildItem(Key_GITExport, ResManager.loadKDString("导出", "CustomAppListPlugin_9",
                "bos-custom-devportal-plugin")));
        return items;
    }

    /**
     * A single pull item for DCS mode, routed to the DCS proxy in itemClick.
     */
    private List<Map<String, String>> buildDcsItems() {
        List<Map<String, String>> items = new ArrayList<>(10);
        items.add(buildItem("dcsapppull", ResManager.loadKDString("拉取",
                "CustomAppListPlugin_4", "bos-custom-devportal-plugin")));
        return items;
    }

    /**
     * Negative rows get an error. A missing parent view is reported as a session timeout.
     * Otherwise the row's app and cloud ids go to CustomAppUtil.showAppDetail.
     */
    private void openAppDetail(int rowIndex) {
        if (rowIndex <= -1) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("changeTabToDev方法接收前端数据传递异常。",
                            "BizAppListPlugin_24", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        String bizAppId = (String)this.getModel().getValue("cardid", rowIndex);
        String bizCloudId = (String)this.getModel().getValue("cardcloudid", rowIndex);

        IFormView parentView = this.getView().getParentView();
        if (StringUtils.isBlank(parentView)) {
            this.getView().showMessage(ResManager.loadKDString("会话超时。",
                    "BizAppListPlugin_25", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }

        CustomAppUtil.showAppDetail(this.getView(), bizCloudId, bizAppId, "", "");
    }

    /**
     * Runs after a new-page or inherit guide closes with a result. It refreshes the list, selects
     * the returned app and opens its detail on the returned page, then opens the designer for that
     * page's number when a page id came back.
     */
    private void handleHomePageClose(ClosedCallBackEvent e) {
        if (e.getReturnData() != null) {
            Map<String, Object> map = (Map<String, Object>)e.getReturnData();
            String bizAppId = (String) map.get("bizAppId");
            String bizPageId = (String) map.get("bizPageId");

            listApp();
            if (StringUtils.isNotBlank(bizAppId)) {
                markTargetPage(bizAppId);
            }
            // The detail opens even when no app id came back; only the row selection depends on
            // it.
            CustomAppUtil.showAppDetail(this.getView(),"", bizAppId, "", bizPageId);

            // 打开对象设计器
            if (StringUtils.isNotBlank(bizPageId)) {
                String pageNumber = MetadataDao.getNumberById(bizPageId);
                CusDevDesignerUtils.openDesigner(this.getView(), pageNumber);
            }

        }
    }



    /**
     * Each item carries key, label and a vi flag of "true".
     */
    private Map<String, String> buildItem(String opKey, String name) {
        Map<String, String> item = new HashMap<>(2);
        item.put("key", opKey);
        item.put("label", name);
        item.put("vi", "true");
        return item;
    }

    /**
     * Opens code settings; its close refreshes the repository URL panel and the list.
     */
    private void openDevSet() {


        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_cdp_codeset");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this, "devSet_closecallback");

        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }

    /**
     * Opens ISV registration; a close that returns "1" refreshes the shown ISV.
     */
    private void openISVRegister() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_isv_register");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this, "isv_closecallback");

        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }

    /**
     * Shows the current ISV id in the isv field.
     */
    private void showIsvInfo() {
        String isv = ISVServiceHelper.getISVInfo().getId();
        this.getModel().setValue("isv", isv);
    }

    /**
     * Fills codeurl from the global Git or SVN remote URL. Git also fills branch and shows the
     * branch panel and Git label; SVN hides them and shows its own label.
     */
    private void showCodeManageInfo() {
        boolean isGit = DevportalUtil.isGitManageType();
        if (isGit) {
            String globalGitUrl = DevportalUtil.getGitCommonRemoteUrl();
            this.getModel().setValue("codeurl", globalGitUrl);
            String gitBranch = DevportalCommonUtil.getGitBranch();
            this.getModel().setValue("branch", gitBranch);
            getView().setVisible(Boolean.TRUE, new String[]{"branchflexpanelap", "giturllabel"});
            getView().setVisible(Boolean.FALSE, new String[]{"svnurllabel"});
        } else {

            String svnUrl = DevportalCommonUtil.getSvnCommonRemoteUrl();
            this.getModel().setValue("codeurl", svnUrl);
            getView().setVisible(Boolean.FALSE, new String[]{"branchflexpanelap",
                    "giturllabel"});
            getView().setVisible(Boolean.TRUE, new String[]{"svnurllabel"});
        }
    }

    /**
     * Cloud counterpart of verifyPermission. A blank id shows the choose-cloud tip, and the check
     * runs in "verifyCloud" mode. After showing the no-permission tip it returns the helper's
     * answer directly.
     */
    private boolean verifyCloudPermission(String bizCloudId, String item) {
        if (StringUtils.isBlank(bizCloudId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择云。",
                    "MyAppListOperatePlugin_19", BOS_DEVPORTAL_NEW_PLUGIN));
            return false;
        }
        boolean hasPermission = DevVerifyServiceHelper.verifyPermission(item, bizCloudId, "verifyCloud");
        if (!hasPermission) {
            this.getView().showTipNotification(DevportalVerify.getNoCloudPermissionTip());
        }
        return hasPermission;
    }

}
