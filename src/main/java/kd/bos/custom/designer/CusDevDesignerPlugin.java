/*
 * Runs the custom-development form designer page. It loads the stored designer metadata for the
 * form id it is given, splits it into form, entity-field, list and optional mobile pages, and
 * opens them in the customdesigner control. The page cache is the state shared across requests: it
 * holds the id, entity id, model type, locale items, the metadata snapshot and the version stamps.
 * Saving, XML view, language switch and deletion all read the client content back through the same
 * merge step. Saving then runs environment, permission, lock, version, key and ISV checks before
 * DesignerData persists.
 */
package kd.bos.custom.designer;

import com.alibaba.fastjson.JSONObject;

import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.custom.config.CustomDevportalPluginProperty;
import kd.bos.custom.designer.event.DesignerMenuSwitchEvent;
import kd.bos.custom.designer.event.MetaSaveEvent;
import kd.bos.custom.util.CusDevMetaIsvChecker;
import kd.bos.custom.util.MetadataEditFinder;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.designer.AbstractFormDesignerPlugin;
import kd.bos.designer.ExchangeRateGroupCreateUIElemntListener;
import kd.bos.designer.dao.DesignerData;
import kd.bos.designer.dao.GitSaveMetadata;
import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.designer.dcs.plugin.DCSFormDesignerPluginProxy;
import kd.bos.designer.property.alias.IPropertyConverter;
import kd.bos.designer.property.alias.PropertyConverterFactory;
import kd.bos.devportal.business.devlang.IDevLangMetadataDao;
import kd.bos.devportal.common.FieldsType;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.common.util.DesignerUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.form.control.events.NameCombineCreateUIElemntListener;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.CustomDesigner;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.Image;
import kd.bos.form.control.customdesigner.DeleteEntityItemEvent;
import kd.bos.form.control.customdesigner.ICustomDesignerListener;
import kd.bos.form.control.customdesigner.NavBarClickEvent;
import kd.bos.form.control.customdesigner.RegisterEntityItemEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.inte.api.EnabledLang;
import kd.bos.isv.ISVService;
import kd.bos.isv.IsvParamCache;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignerMetas;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.dao.converter.MetadataConverter;
import kd.bos.metadata.dao.converter.PrintMetadataConverter;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.metadata.filter.FilterColumnAp;
import kd.bos.metadata.filter.SchemeFilterColumnAp;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.mcontrol.MobSortColumnAp;
import kd.bos.metadata.list.CardListColumnAp;
import kd.bos.metadata.list.ComboListColumnAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.mvc.SessionManager;
import kd.bos.newdevportal.form.designer.BillListCDWDesignerPlugin;
import kd.bos.newdevportal.form.designer.ListCreateUIElemntListener;
import kd.bos.newdevportal.form.designer.MetaIsvCheck;
import kd.bos.newdevportal.form.designer.MetaIsvCheckResultPlugIn;
import kd.bos.newdevportal.form.designer.MobBillDesignerPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.util.GitPermissionUtil;
import kd.bos.url.UrlService;

/**
 * 表单设计器
 */
public class CusDevDesignerPlugin extends AbstractFormDesignerPlugin implements ICustomDesignerListener {
    private static final Log log = LogbackFactory.getLog(CusDevDesignerPlugin.class);

    /**
     * Keys of the designer control and its toolbar buttons, registered in registerListener and
     * matched in click.
     */
    private static final String CTRLKEY_DESIGNER = "customdesigner";
    private static final String CTRLKEY_SAVE = "save";
    private static final String CTRLKEY_PREVIEW = "preview";
    private static final String CTRLKEY_HISTORY = "history";
    private static final String CTRLKEY_HELP = "help";
    private static final String CTRLKEY_GOTOENTITY = "openentity";
    private static final String CTRLKEY_XML = "xml";

    /**
     * Top-level keys of the designer metadata map. entitymeta and formmeta each hold an Items list
     * whose element 0 is the root entity or the root form appearance, and many methods below read
     * that element directly.
     */
    private static final String ENTITY_META = "entitymeta";
    private static final String FORM_META = "formmeta";
    private static final String LIST_META = "listmeta";
    /**
     * Close-callback id of the history form opened by openHistory. closedCallBack matches on this
     * text and refreshes the whole page after a successful restore.
     */
    private static final String METADATA_MERGE_CALL_BACK = "metadataMergeCallBack";
    private static final String CALLBACK_ADDENTITYFIELD = "addEntityField";

    /**
     * Client callback names. addClientCallBack caches each callback's parameters as JSON under the
     * same name, and clientCallBack reads them back when the client answers.
     */
    private static final String CLIENTCALLKEY_RESETDESIGNERSIDEBAR = "resetDesignerSideBar";
    private static final String CLIENTCALLKEY_REFRESHENTITYDATA = "refreshEntityData";
    private static final String CLIENTCALLKEY_SYNCCAPTION = "syncCaption";
    /**
     * Confirm-box id used when an entry that still has child items is deleted. confirmCallBack
     * matches it and then runs the real deletion.
     */
    private static final String CALLBACK_DELETEENTRY = "callback_deleteentry";
    /**
     * Show-parameter key for the owning application id. When it is blank, open falls back to a
     * database lookup by form id.
     */
    private static final String BIZ_APPID = "bizappid";
    /**
     * Page-cache key of the metadata JSON snapshot taken at load time and replaced after each
     * successful save. It is the baseline for the ISV change check and for DesignerData.save.
     */
    private static final String OLD_METADATA = "oldmetadata";
    /***
     * 切换语言后记录初始元数据多语版本，保存时需要区分是否修改了其他语言多语内容
     */
    private static final String OLD_LOCALE_ITEMS = "initial_localeItems";
    /**
     * Page-cache key of the current edit language, written by setEditLang from afterBindData.
     */
    private static final String PREVIEWLANG = "preview_lang";
    /**
     * Page-cache key of the loaded metadata's modify time in epoch milliseconds. checkMetaModifier
     * compares it with the stored time before a save.
     */
    private static final String MODIFY_DATE = "modifyDate";
    /**
     * Page-cache key of the loaded merge version. checkMetadataVersion refuses a save when the
     * stored version differs from it.
     */
    private static final String MERGE_VERSION = "mergeVersion";
    /**
     * Page-cache key of the current locale items. open removes them from the data sent to the
     * client, so they must be put back into the content before any save or conversion.
     */
    protected static final String LOCALE_ITEMS = "localeItems";
    private static final String BIZ_OPERATE_KEY = "bizOperateKey";
    /**
     * Page-cache key of the designer metadata without formmeta, entitymeta, entitytree and
     * clientLocaleItems. doSave and getFullMeta add it back onto the client content.
     */
    private static final String METACONTAINERDATA = "metaContainerData";
    /**
     * Map keys read by sortEntityItems, which orders entity items by parent and then by position.
     */
    private static final String ITEMS = "Items";
    private static final String PARENT_ID = "ParentId";
    private static final String INDEX = "Index";
    /**
     * Custom-parameter key that carries the preview language to the XML view and to the preview
     * forms.
     */
    private static final String SHOW_FORM_LANG_PARAM = "formConfigShowLang";
    /**
     * Sub-designer helpers, created lazily by the getters below and kept for the life of this
     * plugin instance. Before a save each one is asked to merge its part of the client content.
     */
    private CusDevBillListCDWDesignerPlugin listPlugin;
    private CusDevMobBillDesignerPlugin mobPlugin;
    private CusDevMobListBillDesignerPlugin mobListPlugin;

    @Override
    public void registerListener(EventObject e) {
        // The plugin that handles property buttons depends on the nav page focused when listeners
        // are registered. The list and moblist pages get a list UI-element listener and the list
        // plugin; every other page, including mob, uses this plugin itself.
        CustomDesigner designer = (CustomDesigner) this.getView().getControl(this.getDesignerKey());
        if (!"list".equals(designer.getFocusNavId()) && !"moblist".equals(designer.getFocusNavId())) {
            designer.addPropertyButtonClickListener(this);
        } else {
            ListCreateUIElemntListener listCreateUIElemntListener = new ListCreateUIElemntListener(this.getView());
            // Flags the listener for the mobile list page, so one listener class serves both list
            // kinds.
            listCreateUIElemntListener.setMobList("moblist".equals(designer.getFocusNavId()) ? true : false);
            designer.addCreateUIElemntListener(listCreateUIElemntListener);
            AbstractFormDesignerPlugin listPlugin = getListDesignerPlugin();
            // The list plugin receives the current view before it is registered, because it
            // handles property buttons on this page.
            listPlugin.setView(getView());
            designer.addPropertyButtonClickListener(listPlugin);
        }

        designer.addNavBarListener(this);
        designer.addCreateUIElemntListener(new NameCombineCreateUIElemntListener(this.getView()));
        // Registers this plugin for the toolbar buttons that click dispatches on, including the
        // two DCS check-in and check-out buttons.
        this.addClickListeners(new String[]{CTRLKEY_SAVE, CTRLKEY_PREVIEW, CTRLKEY_HISTORY, CTRLKEY_HELP, CTRLKEY_GOTOENTITY, CTRLKEY_XML, "dcscheckin", "dcscheckout"});
        designer.addCreateUIElemntListener(new ExchangeRateGroupCreateUIElemntListener());
    }

    /**
     * Lazily creates one list plugin, so registerListener, buildListDesignerData, navMenuClick and
     * the merge before a save all work on the same object.
     */
    private CusDevBillListCDWDesignerPlugin getListDesignerPlugin() {
        if (this.listPlugin == null) {
            this.listPlugin = new CusDevBillListCDWDesignerPlugin();
        }

        return this.listPlugin;
    }

    /**
     * Lazily creates the mobile plugin that getFullMeta and doSave use to merge the mobile layout.
     */
    private CusDevMobBillDesignerPlugin getMobDesignerPlugin() {
        if (this.mobPlugin == null) {
            this.mobPlugin = new CusDevMobBillDesignerPlugin();
        }

        return this.mobPlugin;
    }

    /**
     * Lazily creates the mobile-list plugin that getFullMeta and doSave use to merge the mobile
     * list layout.
     */
    private CusDevMobListBillDesignerPlugin getMobListDesignerPlugin() {
        if (this.mobListPlugin == null) {
            this.mobListPlugin = new CusDevMobListBillDesignerPlugin();
        }

        return this.mobListPlugin;
    }

    /**
     * Control key that registerListener, beforeShowPropertyEdit and the refreshEntityData callback
     * use to find the designer. It is protected, so a subclass can override it.
     */
    protected String getDesignerKey() {
        return CTRLKEY_DESIGNER;
    }

    @Override
    public void afterBindData(EventObject e) {
        // Opens the designer for the id custom parameter. A blank id or missing metadata aborts
        // with a business exception. Otherwise it caches the values later checks rely on, opens
        // the designer, fills the title and language combos, locks the language, and reports
        // permission, lock and resource problems.
        String openformnumber = "";
        String id = (String) this.getView().getFormShowParameter().getCustomParam("id");
        if (StringUtils.isNotBlank(id)) {
            openformnumber = MetadataDao.getNumberById(id);
            // For any language other than simplified or traditional Chinese, the header image
            // switches to the English logo.
            if (RequestContext.get().getLang() != Lang.zh_CN && RequestContext.get().getLang() != Lang.zh_TW) {
                Image image = this.getControl("imageap");
                image.setUrl("/images/pc/other/custom_platform_white_en_332_56.png");
            }

            // id and number are cached first, because open, devPermission, the previews and the
            // save path (the number as openformnumber) all read them back from the page cache.
            this.getPageCache().put("id", id);
            this.getPageCache().put("number", openformnumber);
            this.getPageCache().put("openformnumber", openformnumber);
            // The metadata is loaded in the current language. A null result stops the page instead
            // of opening an empty designer.
            Map<String, Object> designerMetadata = MetadataDao.loadDesignerMetadata(id, Lang.get().toString());
            if (designerMetadata == null) {
                throw new KDBizException("designerMetadata is null");
            } else {
                this.recordModifyTime(id, designerMetadata);
                // Title fallback order: the current-language caption, then the LocaleString built
                // from fullLocaleCaption, then the first non-blank text in any language. For
                // example, a caption stored only in English still gives a title when editing in
                // Chinese. With no captions at all the title is empty.
                String browerTitle = (String) designerMetadata.get("caption");
                if (StringUtils.isBlank(browerTitle)) {
                    Map<String, String> fullCaption = (Map) designerMetadata.get("fullLocaleCaption");
                    LocaleString localeCaption = fullCaption == null ? new LocaleString("") : LocaleString.fromMap(fullCaption);
                    browerTitle = localeCaption.toString();
                    if (StringUtils.isBlank(browerTitle) && localeCaption.size() > 0) {
                        //字符串为空的语言不作为操作题的国际化标题
                        browerTitle = localeCaption.values().stream().filter(StringUtils::isNotBlank).findFirst().orElseGet(() -> "");
                    }
                }

                this.getView().executeClientCommand("setCaption", new Object[]{browerTitle});
                // The entity id is compared with id in sendActiveNavMenuAction to decide whether
                // the open-entity button shows. It is also used to read entity metadata when
                // adding fields and opening the entity.
                this.getPageCache().put("entityId", (String) ((Map) designerMetadata.get(FORM_META)).get("EntityId"));
                this.initializeJsPluginForOldMeta(designerMetadata);
                // The merge version becomes the baseline that checkMetadataVersion compares with
                // the stored metadata before a save.
                this.getPageCache().put(MERGE_VERSION, (String) designerMetadata.get("mergeVersion"));
                this.setEditLang(Lang.get().toString());
                String modelType = (String) designerMetadata.get("modelType");
                this.getPageCache().put("modelType", modelType);
                // The locale items are snapshotted before open removes them from designerMetadata.
                // doSave passes this snapshot as the old locale content, so the save can tell
                // whether texts in other languages changed.
                String initialLocaleItemsStr = SerializationUtils.toJsonString(designerMetadata.get(LOCALE_ITEMS));
                this.getPageCache().put(OLD_LOCALE_ITEMS, initialLocaleItemsStr);
                // The snapshot is taken before open changes the map. open adds subSystem,
                // bizappid, appNum, options and isv, and removes localeItems and
                // clientLocaleItems.
                this.getPageCache().put(OLD_METADATA, SerializationUtils.toJsonString(designerMetadata));
                // An empty nav id makes open focus the first nav item that is neither a menu nor a
                // custom entry.
                this.open(modelType, "", id, designerMetadata);
                // Requests the gptInfo client callback, which clientCallBack answers by showing
                // the AI panel inside this page.
                this.getView().addClientCallBack("gptInfo", 1000);
                // 配置多语标题combo
                this.getModel().setValue("title", designerMetadata.get("caption"));
                ComboEdit titleCombo = this.getControl("title");
                List<ComboItem> titleItems = new ArrayList(3);
                titleItems.add(new ComboItem(new LocaleString((String) designerMetadata.get("caption")), (String) designerMetadata.get("caption")));
                titleCombo.setComboItems(titleItems);
                this.getView().updateView("title");
                // 配置预览combo
                this.getModel().setValue("lang", Lang.get().toString());
                ComboEdit langCombo = this.getControl("lang");
                List<ComboItem> langItems = new ArrayList(3);
                List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
                Iterator<EnabledLang> langIterator = enabledLangs.iterator();

                while (langIterator.hasNext()) {
                    EnabledLang enabledLang = langIterator.next();
                    langItems.add(new ComboItem(new LocaleString(enabledLang.getName()), enabledLang.getNumber()));
                }

                langCombo.setComboItems(langItems);
                this.getView().updateView("lang");
                // Locks the language for this metadata through the language DAO created for this
                // id.
                IDevLangMetadataDao.create(id).lockLanguage(this, id);
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                DecodeHandlerFactory.sendDesignerEncodingElements(CTRLKEY_DESIGNER, clientViewProxy);
                // Without the page permission only an error notification appears and the page
                // still opens. doSave repeats the same check and refuses to save.
                if (!AppUtils.checkPagePermission("bos_devportal_bizpagelist", "4715a0df000000ac")) {
                    this.getView().showErrorNotification(ResManager.getKDString("CusDevDesignerPlugin_31", "bos-custom-devportal-plugin"));
                } else {
                    // devPermission packs the app id and page number; verifyPermissionAndLock only
                    // shows a tip here, since its result is not used.
                    JSONObject arg = this.devPermission();
                    this.verifyPermissionAndLock(arg);
                }

                // Only the notification matters here, because the result is ignored. A resource
                // owned by another developer still opens, but doSave runs the same check and
                // refuses.
                this.resourceCheck(designerMetadata);
                // Marks the show parameter so later requests on this page know it is the
                // custom-development designer.
                this.getView().getFormShowParameter().setCustomParam("isCustomDev", true);
                //DCS相关
                DCSFormDesignerPluginProxy.proxy(this).dcsModeInit(true);
            }
        } else {
            throw new KDBizException("id is empty");
        }
    }

    private String getAppIdByFormId(String id) {
        // Reads the application id of a form from t_meta_formdesign on the meta route. It returns
        // an empty string when no row matches. Type 12 is the JDBC VARCHAR type code.
        SqlBuilder builder = new SqlBuilder();
        builder.append("select fbizappid from t_meta_formdesign where ");
        builder.append(" fid = ?", new SqlParameter[]{new SqlParameter(":fid", Types.VARCHAR, id)});

        return DB.query(DBRoute.meta, builder, (rs) -> {
            String appIdResult = "";
            if (rs.next()) {
                appIdResult = rs.getString(1);
            }

            return appIdResult;
        });
    }

    private void setEditLang(String lang) {
        // Records the edit language in the page cache under preview_lang.
        this.getPageCache().put(PREVIEWLANG, lang);
    }

    private void recordModifyTime(String formId, Map<String, Object> designerMetadata) {
        // Stores the metadata modify time for checkMetaModifier; a missing date is stored as 0.
        Date date = (Date) designerMetadata.get("modifyDate");
        long modifyDate = date == null ? 0L : date.getTime();
        this.getPageCache().put(MODIFY_DATE, String.valueOf(modifyDate));
    }

    private boolean checkMetaModifier(Map<String, Object> lastestMetadata, String modifyTimeStamp, StringBuilder errMsgBuilder) {
        // Returns false, and writes a message into errMsgBuilder, only when another user saved at
        // least 5000 ms after the cached time. For example, with a cached 1,000,000, a stored
        // 1,004,999 passes and 1,005,000 by another user fails. The current user's own saves, a
        // missing date and a missing cached value always pass.
        if (modifyTimeStamp != null && lastestMetadata != null) {
            Date lastestModifyDate = (Date) lastestMetadata.get("modifyDate");
            String modifyId = (String) lastestMetadata.get("modifierId");
            if (!StringUtils.equals(RequestContext.get().getUserId(), modifyId) && lastestModifyDate != null && lastestModifyDate.getTime() >= Long.parseLong(modifyTimeStamp) + 5000L) {
                // A known modifier id gives a message naming the user and the save time. If the
                // user lookup returns null, nothing is appended, but false is still returned.
                if (StringUtils.isNotBlank(modifyId)) {
                    Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(modifyId));
                    if (userInfo != null) {
                        errMsgBuilder.append(ResManager.loadKDString("保存失败，%1$s在%2$s保存了当前元数据，可能存在版本冲突，请刷新页面后修改。", "CusDevDesignerPlugin_0", "bos-custom-devportal-plugin", new Object[]{userInfo.get("name"), DateFormat.getDateTimeInstance().format(lastestModifyDate)}));
                    }
                } else {
                    errMsgBuilder.append(ResManager.loadKDString("该表单元数据已经被其他用户保存，可能存在版本冲突，请刷新页面后修改。", "CusDevDesignerPlugin_1", "bos-custom-devportal-plugin"));
                }

                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        } else {
            return Boolean.TRUE;
        }
    }


    public void getPropertyAlias(PropertyEvent e) {
        // Converts a property value into its display alias with the converter registered for the
        // editor's formId, then sends value and alias back to the designer. When no converter
        // exists, nothing is sent.
        Map<String, Object> openParameter = (Map) e.getParam().get("form");
        String formId = (String) openParameter.get("formId");
        IPropertyConverter converter = PropertyConverterFactory.create(formId);
        if (converter != null) {
            converter.setContext(e.getParam().get("context"), e.getItemId());
            // The converter also receives the cached model type, because the same property can
            // need a different alias in different form models.
            converter.setModelType(this.getPageCache().get("modelType"));
            Object value = e.getParam().get("value");
            Object alias = converter.convert(value);
            Map<String, Object> para = new HashMap(5);
            para.put("itemId", e.getItemId());
            para.put("metaType", e.getMetaType());
            para.put("propertyName", e.getPropertName());
            para.put("value", value);
            para.put("alias", alias);
            CustomDesigner designer = (CustomDesigner) e.getSource();
            designer.setProperty(para);
        }

    }

    @Override
    protected void beforeShowPropertyEdit(PropertyEvent e, FormShowParameter showParameter) {
        // Every property editor opened here is marked as coming from this designer. BasdataNumber
        // editors are also opened with setHasRight(true), which skips the right check.
        showParameter.setCustomParam("fromProFormDesigner", "true");
        if ("BasdataNumber".equals(e.getPropertName())) {
            showParameter.setHasRight(true);
        }

        CustomDesigner designer = (CustomDesigner) this.getView().getControl(this.getDesignerKey());
        String focusNavId = designer.getFocusNavId();
        // Only the mob and moblist pages count as mobile; every other nav page, including list and
        // the custom menus, is reported as PC.
        boolean isPC = !"mob".equals(focusNavId) && !"moblist".equals(focusNavId);
        showParameter.setCustomParam("isPC", isPC);
    }

    private Map<String, Object> buildEntityFieldData(String modelType, Map<String, Object> designerMetadata) {
        // Builds the data for the entityfield page: a shallow copy of designerMetadata without
        // formmeta, entitytree and ui. sortEntityItems sorts the entity items in place, and
        // because the copy is shallow, designerMetadata and the options later passed to
        // designer.open see the same sorted list.
        Map<String, Object> context = new HashMap(16);
        context.putAll(designerMetadata);
        if (context.containsKey(FORM_META)) {
            context.remove(FORM_META);
        }

        if (context.containsKey("entitytree")) {
            context.remove("entitytree");
        }

        if (context.containsKey("ui")) {
            context.remove("ui");
        }

        Map<String, Object> formMeta = (Map) designerMetadata.get(FORM_META);
        Map<String, Object> entityMeta = (Map) designerMetadata.get(ENTITY_META);
        // Both Items lists must be non-empty, because element 0 of each is read.
        List<Map<String, Object>> entityItems = (List) entityMeta.get("Items");
        Map<String, Object> mainEntity = entityItems.get(0);
        List<Map<String, Object>> formMetaItems = (List) formMeta.get("Items");
        Map<String, Object> formAp = formMetaItems.get(0);
        formAp.get("EnableInheritProperty");
        formAp.get("EnableExtendProperty");
        this.sortEntityItems(entityMeta);
        return context;
    }

    private String getDefaultFocusNavId(List<Map<String, Object>> navItems) {
        // Depth-first search for the first nav item that is neither of type menu nor custom.
        // Children are searched before their parent is tested. For example, [{type menu, children
        // [{id form}]}] yields form. It returns an empty string when every item is a menu or
        // custom entry.
        Iterator navIterator = navItems.iterator();

        while (navIterator.hasNext()) {
            Map<String, Object> navItem = (Map) navIterator.next();
            List<Map<String, Object>> childrens = (List) navItem.get("children");
            if (childrens != null && childrens.size() > 0) {
                String navId = this.getDefaultFocusNavId(childrens);
                if (StringUtils.isNotBlank(navId)) {
                    return navId;
                }
            }

            if (!"menu".equals(navItem.get("type")) && !"custom".equals(navItem.get("type"))) {
                return (String) navItem.get("id");
            }
        }

        return "";
    }

    private void open(String modelType, String navId, String id, Map<String, Object> designerMetadata) {
        // Builds everything the designer control needs and opens it: container data, locale
        // properties, nav bar, active nav, page data and field locks. Bill, base and log-bill
        // models also get entityfield and list pages, plus mob and moblist when the stored form
        // has a mobile layout. designerMetadata is modified in place.
        designerMetadata.put("subSystem", 1);
        String bizappId = (String) this.getView().getFormShowParameter().getCustomParam(BIZ_APPID);
        // The show parameter is tried first; the database lookup by form id is the fallback.
        if (StringUtils.isBlank(bizappId)) {
            bizappId = this.getAppIdByFormId(id);
        }

        designerMetadata.put("bizappid", bizappId);

        // A failed app number lookup is only logged, so the designer still opens without appNum.
        try {
            designerMetadata.put("appNum", AppReader.getAppNumberById((String) designerMetadata.get("bizappid")));
        } catch (Exception ex) {
            log.warn(ex);
        }

        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        // The JSON round trip makes a deep copy, so removing the large parts does not touch
        // designerMetadata. What remains is the container data that doSave and getFullMeta add
        // back onto the client content.
        Map<String, Object> designerMetaCopy = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(designerMetadata), Map.class);
        designerMetaCopy.remove("entitytree");
        designerMetaCopy.remove("clientLocaleItems");
        designerMetaCopy.remove(FORM_META);
        designerMetaCopy.remove(ENTITY_META);
        this.getPageCache().put(METACONTAINERDATA, SerializationUtils.toJsonString(designerMetaCopy));
        Map<String, Object> metaOptions = new HashMap(3);
        // These options go to the form page data and tell the client not to allow pasting
        // entities.
        metaOptions.put("isNotAllowPasteEntity", Boolean.TRUE);
        designerMetadata.put("options", metaOptions);
        // The client locale items are taken out of the page data and sent once as multi-language
        // properties.
        Map<String, Map<String, Object>> clientLocaleItems = (Map) designerMetadata.remove("clientLocaleItems");
        //json传输
        designer.sendMulLangProperty(clientLocaleItems);
        Map<String, Object> options = new HashMap(10);
        // The locale items are removed so they are not sent with the page data. The cached JSON is
        // put back into the content before every save, XML view and language switch.
        Object localeRes = designerMetadata.remove(LOCALE_ITEMS);
        this.getPageCache().put(LOCALE_ITEMS, SerializationUtils.toJsonString(localeRes));
        String formPkId = (String) ((Map) designerMetadata.get(FORM_META)).get("Id");
        String entityPkId = (String) ((Map) designerMetadata.get(FORM_META)).get("EntityId");
        Map<String, Object> rootFormAp = (Map) ((List) ((Map) designerMetadata.get(FORM_META)).get("Items")).get(0);
        // A root form appearance that carries MobMeta or MobListMeta counts as old metadata, and
        // the nav menu builder gets this flag.
        boolean isOldView = rootFormAp.containsKey("MobMeta") || rootFormAp.containsKey("MobListMeta");
        Map<String, Object> metaOps = new HashMap(3);
        metaOps.put("isOldMeta", isOldView);
        List<Map<String, Object>> navItems = DesignerNavMenuCreator.getNavData(modelType, Lang.get(), formPkId, entityPkId, metaOps);
        designer.setSideNavBar(navItems);
        // A caller that gives a nav id, such as propertyChanged passing the focused page, keeps
        // that page active after the reload.
        String defNavId = navId;
        if (StringUtils.isBlank(navId)) {
            defNavId = this.getDefaultFocusNavId(navItems);
        }

        // Activating the nav also resets the side bar, toggles the preview and open-entity
        // buttons, and may push a mobile template.
        this.sendActiveNavMenuAction(defNavId);
        List<Object> allMenuData = new ArrayList();
        Map<String, Object> formData = new HashMap(16);
        formData.put("id", "form");
        Object formName = designerMetadata.get("caption");
        formData.put("name", String.valueOf(formName));
        formData.put("isPC", true);
        // The current ISV id goes with the form page data, so the client knows which developer is
        // editing.
        designerMetadata.put("isv", ISVService.getISVInfo().getId());
        formData.put("data", designerMetadata);
        allMenuData.add(formData);
        String isHaveMob = "false";
        // Only these three models have an entity and a list, so only they get the entityfield and
        // list pages.
        if (StringUtils.equalsIgnoreCase("BillFormModel", modelType) || StringUtils.equalsIgnoreCase("BaseFormModel", modelType) || StringUtils.equalsIgnoreCase("LogBillFormModel", modelType)) {
            Map<String, Object> entityData = new HashMap(4);
            entityData.put("id", "entityfield");
            entityData.put("name", String.valueOf(formName));
            entityData.put("isPC", true);
            entityData.put("data", this.buildEntityFieldData(modelType, designerMetadata));
            allMenuData.add(entityData);
            Map<String, Object> listViewMeta = this.buildListDesignerData("ListMeta", designerMetadata);
            Map<String, Object> listData = new HashMap(4);
            listData.put("id", "list");
            listData.put("name", String.valueOf(formName));
            listData.put("isPC", true);
            listData.put("data", listViewMeta);
            allMenuData.add(listData);
            String layoutId = (String) ((Map) designerMetadata.get(FORM_META)).get("Id");
            // The mobile pages are offered only when the stored form metadata, read by form id
            // rather than taken from the client, has a mobile layout. The cast assumes the root
            // appearance of these models is a BillFormAp.
            FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form);
            FormMetadata mobForm = ((BillFormAp) metadata.getRootAp()).getMobMeta();
            if (mobForm != null) {
                // The work is done on a JSON deep copy, so the Isv filled into the mobile layouts
                // does not leak into designerMetadata, which is still the form page data.
                Map<String, Object> designerMobMetadata = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(designerMetadata), Map.class);
                Map<String, Object> formMetaMap = (Map) designerMobMetadata.get(FORM_META);
                if (formMetaMap != null) {
                    List<Map<String, Object>> itemsList = (List) formMetaMap.get("Items");
                    if (itemsList != null && !itemsList.isEmpty()) {
                        Map<String, Object> firstItem = itemsList.get(0);
                        String isv = (String) formMetaMap.get("Isv");
                        Map<String, Object> mobMeta = (Map) firstItem.get("MobMeta");
                        // Mobile layouts without their own Isv inherit the form's Isv. For
                        // example, form Isv abc and a MobMeta Isv of null gives MobMeta Isv abc;
                        // an existing value is kept.
                        if (mobMeta != null && mobMeta.get("Isv") == null) {
                            mobMeta.put("Isv", isv);
                        }

                        Map<String, Object> mobListMeta = (Map) firstItem.get("MobListMeta");
                        if (mobListMeta != null && mobListMeta.get("Isv") == null) {
                            mobListMeta.put("Isv", isv);
                        }
                    }
                }

                Map<String, Object> mobViewMeta = this.buildListDesignerData("MobMeta", designerMobMetadata);
                Map<String, Object> mobData = new HashMap(4);
                mobData.put("id", "mob");
                mobData.put("name", String.valueOf(formName));
                mobData.put("isPC", false);
                mobData.put("data", mobViewMeta);
                allMenuData.add(mobData);
                Map<String, Object> mobListViewMeta = this.buildListDesignerData("MobListMeta", designerMobMetadata);
                Map<String, Object> mobListData = new HashMap(4);
                mobListData.put("id", "moblist");
                mobListData.put("name", String.valueOf(formName));
                mobListData.put("isPC", false);
                mobListData.put("data", mobListViewMeta);
                allMenuData.add(mobListData);
                isHaveMob = "true";
            }
        }

        // Both flags start equal. Either both mobile pages went out with the initial data, or each
        // is sent on its first activation by sendMobTemplateContent.
        this.getPageCache().put("isHaveMob", isHaveMob);
        this.getPageCache().put("isHaveMobList", isHaveMob);
        // Sends the list of special properties that are locked against extension for this form, so
        // the client can block editing them.
        designer.sendFieldProsLock(DesignerUtils.getSpecialPropsExtensible(id));
        options.put(ENTITY_META, designerMetadata.get(ENTITY_META));
        options.put(FORM_META, designerMetadata.get(FORM_META));
        // entitymeta and formmeta travel separately in options, next to the per-page data in
        // allMenuData.
        designer.open(modelType, options, allMenuData);
        String devType = (String) designerMetadata.get("devType");
        // Only metadata with devType 2 gets the extra edit-content marking.
        if ("2".equals(devType)) {
            this.sendMetadataEditContent(designerMetadata, modelType);
        }

    }


    private void sendMetadataEditContent(Map<String, Object> designerMetadata, String modelType) {
        // Finds which elements the metadata edits touch and sends that to the designer. Pk ids of
        // the root form, list, mobile and mobile-list roots and the root entity are mapped to
        // element ids. The client metadata is turned into form and entity XML and parsed by
        // MetadataEditFinder. Inner keys that are known pk ids are rewritten to element ids.
        String formId = (String) designerMetadata.get("id");
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
        Map<String, String> idPkidMap = new HashMap(16);
        if (formMetadata != null) {
            FormAp rootAp = formMetadata.getRootAp();
            if (rootAp != null) {
                idPkidMap.put(rootAp.getPkId(), rootAp.getId());
                if (rootAp instanceof BillFormAp) {
                    FormMetadata listMeta = ((BillFormAp) rootAp).getListMeta();
                    if (listMeta != null && listMeta.getRootAp() != null) {
                        idPkidMap.put(listMeta.getRootAp().getPkId(), listMeta.getRootAp().getId());
                    }

                    FormMetadata mobMeta = ((BillFormAp) rootAp).getMobMeta();
                    if (mobMeta != null && mobMeta.getRootAp() != null) {
                        idPkidMap.put(mobMeta.getRootAp().getPkId(), mobMeta.getRootAp().getId());
                    }

                    FormMetadata mobListMeta = ((BillFormAp) rootAp).getMobListMeta();
                    if (mobListMeta != null && mobListMeta.getRootAp() != null) {
                        idPkidMap.put(mobListMeta.getRootAp().getPkId(), mobListMeta.getRootAp().getId());
                    }
                }
            }
        }

        // The entity metadata is read with the form id, and its root entity adds one more pk-to-id
        // pair.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(formId, MetaCategory.Entity);
        if (entityMetadata != null) {
            MainEntity rootEntity = entityMetadata.getRootEntity();
            if (rootEntity != null) {
                idPkidMap.put(rootEntity.getPkId(), rootEntity.getId());
            }
        }

        DesignerMetas metas = new DesignerMetas();
        DesignerData designerData = new DesignerData();
        // Converts the designer map into design metas; only the last form meta XML and the last
        // entity meta XML are kept.
        metas.setItems(designerData.getDesignerMeatadata(designerMetadata));
        String formMeta = "";
        String entityMeta = "";
        Iterator metaIterator = metas.getItems().iterator();

        while (metaIterator.hasNext()) {
            AbstractDesignMeta m = (AbstractDesignMeta) metaIterator.next();
            if (m instanceof DesignFormMeta) {
                formMeta = m.getDataXml();
            } else if (m instanceof DesignEntityMeta) {
                entityMeta = m.getDataXml();
            }
        }

        // Entity results are added after form results, so for a type key found in both, the entity
        // map replaces the form map.
        Map<String, Map<String, List<String>>> combinedResult = new HashMap(16);
        Map<String, Map<String, List<String>>> formResult = MetadataEditFinder.parseMetadata(formMeta, modelType, "form");
        combinedResult.putAll(formResult);
        Map<String, Map<String, List<String>>> entityResult = MetadataEditFinder.parseMetadata(entityMeta, modelType, "entity");
        combinedResult.putAll(entityResult);
        Map<String, Map<String, List<String>>> combinedResultNew = new HashMap(16);
        Iterator typeIterator = combinedResult.entrySet().iterator();

        while (typeIterator.hasNext()) {
            Entry<String, Map<String, List<String>>> typeEntry = (Entry) typeIterator.next();
            String type = typeEntry.getKey();
            Map<String, List<String>> originalSubMap = typeEntry.getValue();
            Map<String, List<String>> replacedSubMap = new HashMap(16);
            Iterator subIterator = originalSubMap.entrySet().iterator();

            while (subIterator.hasNext()) {
                Entry<String, List<String>> subEntry = (Entry) subIterator.next();
                String originalKey = subEntry.getKey();
                List<String> valueList = subEntry.getValue();
                // For example, with idPkidMap {p1: e1}, an entry keyed p1 is moved to e1 and a key
                // x stays x; the value lists are reused unchanged.
                String newKey = idPkidMap.getOrDefault(originalKey, originalKey);
                replacedSubMap.put(newKey, valueList);
            }

            combinedResultNew.put(type, replacedSubMap);
        }

        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(CTRLKEY_DESIGNER, "sendMetadataEditContent", new Object[]{combinedResultNew});
    }

    private void sendActiveNavMenuAction(String barId) {
        // Activates a nav page and adjusts the toolbar. On form, list, mob and moblist, preview is
        // shown, and open-entity is shown only when the page id differs from the entity id. Every
        // other page hides both buttons and leaves the side bar alone.
        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        if (!"form".equals(barId) && !"mob".equals(barId) && !"moblist".equals(barId) && !"list".equals(barId)) {
            this.getView().setVisible(false, new String[]{CTRLKEY_GOTOENTITY, CTRLKEY_PREVIEW});
        } else {
            this.getView().setVisible(true, new String[]{CTRLKEY_PREVIEW});
            boolean islayout = !StringUtils.equals(this.getPageCache().get("id"), this.getPageCache().get("entityId"));
            this.getView().setVisible(islayout, new String[]{CTRLKEY_GOTOENTITY});
            this.resetSideBar(barId);
            String isHaveMob = this.getPageCache().get("isHaveMob");
            String isHaveMobList = this.getPageCache().get("isHaveMobList");
            // The first activation of a mobile page that was not sent with the initial data pushes
            // its template now, and the flag set there stops it being sent again.
            if ("mob".equals(barId) && "false".equals(isHaveMob)) {
                this.sendMobTemplateContent(barId);
            } else if ("moblist".equals(barId) && "false".equals(isHaveMobList)) {
                this.sendMobTemplateContent(barId);
            }

            if ("mob".equals(barId)) {
                // The designer cache entry names the layout being edited. navMenuClick clears it
                // before each switch, and only the list and mob paths set it again.
                this.getPageCache().put("designer", "MobMeta");
            }
        }

        designer.activeNavBar(barId);
    }

    private void sendMobTemplateContent(String barId) {
        // Builds the mob or moblist page from the oldmetadata snapshot, pushes it into the
        // designer and marks that page as present. Nothing is sent when the snapshot is missing or
        // barId is neither mob nor moblist.
        String oldmetadata = this.getPageCache().get(OLD_METADATA);
        Map<String, Object> mobData = new HashMap(5);
        if (StringUtils.isNotBlank(oldmetadata)) {
            Map<String, Object> designerMetadata = SerializationUtils.fromJsonString(oldmetadata, Map.class);
            Object formName = designerMetadata.get("caption");
            // A second JSON round trip gives buildListDesignerData its own copy of the snapshot
            // map.
            Map<String, Object> designerMobMetadata = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(designerMetadata), Map.class);
            if ("mob".equals(barId)) {
                Map<String, Object> mobViewMeta = this.buildListDesignerData("MobMeta", designerMobMetadata);
                mobData.put("id", "mob");
                mobData.put("name", String.valueOf(formName));
                mobData.put("isPC", false);
                mobData.put("data", mobViewMeta);
            } else if ("moblist".equals(barId)) {
                Map<String, Object> mobListViewMeta = this.buildListDesignerData("MobListMeta", designerMobMetadata);
                mobData.put("id", "moblist");
                mobData.put("name", String.valueOf(formName));
                mobData.put("isPC", false);
                mobData.put("data", mobListViewMeta);
            }
        }

        if (!mobData.isEmpty()) {
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            proxy.invokeControlMethod(CTRLKEY_DESIGNER, "subDesignerContent", new Object[]{mobData});
            if ("mob".equals(barId)) {
                this.getPageCache().put("isHaveMob", "true");
            } else if ("moblist".equals(barId)) {
                this.getPageCache().put("isHaveMobList", "true");
            }
        }

    }

    private void resetSideBar(String navId) {
        // Chooses the side-bar tabs. List and moblist drop the toolbox, form and mob keep toolbox,
        // outline and entity tree, and any other page leaves the side bar unchanged. The list is
        // applied later through the resetDesignerSideBar client callback.
        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        Map<String, Object> params = new HashMap(1);
        if (!"list".equals(navId) && !"moblist".equals(navId)) {
            if ("form".equals(navId) || "mob".equals(navId)) {
                params.put("barList", new String[]{"toolbox", "outline", "entitytree"});
            }
        } else {
            params.put("barList", new String[]{"outline", "entitytree"});
        }

        if (!params.isEmpty()) {
            this.addClientCallBack(CLIENTCALLKEY_RESETDESIGNERSIDEBAR, params);
        }

    }

    private void sortEntityItems(Map<String, Object> entityMeta) {
        // Sorts the entity Items list in place by ParentId, then by Index, with null before any
        // value in both keys, so the parentless root entity comes first. For example, (P2,0),
        // (null), (P1,3), (P1,1) ends as (null), (P1,1), (P1,3), (P2,0). ParentId must be a String
        // and Index an Integer.
        if (entityMeta != null) {
            List<Map<String, Object>> entityItems = (List) entityMeta.get(ITEMS);
            Collections.sort(entityItems, (o1, o2) -> {
                int compareValue = 0;
                Object parentIdO1 = o1.get(PARENT_ID);
                Object parentIdO2 = o2.get(PARENT_ID);
                if (parentIdO1 == null && parentIdO2 == null) {
                    compareValue = 0;
                } else if (parentIdO1 == null && parentIdO2 != null) {
                    compareValue = -1;
                } else if (parentIdO1 != null && parentIdO2 == null) {
                    compareValue = 1;
                } else {
                    compareValue = ((String) parentIdO1).compareTo((String) parentIdO2);
                }

                if (compareValue != 0) {
                    return compareValue;
                } else {
                    Object indxO1 = o1.get(INDEX);
                    Object indxO2 = o2.get(INDEX);
                    if (indxO1 == null && indxO2 == null) {
                        compareValue = 0;
                    } else if (indxO1 == null && indxO2 != null) {
                        compareValue = -1;
                    } else if (indxO1 != null && indxO2 == null) {
                        compareValue = 1;
                    } else {
                        compareValue = Integer.compare((Integer) indxO1, (Integer) indxO2);
                    }

                    return compareValue;
                }
            });
        }
    }

    private Map<String, Object> buildListDesignerData(String propertyName, Map<String, Object> content) {
        // Produces a sub-designer page from the root form appearance property named by
        // propertyName: ListMeta, MobMeta or MobListMeta. MobMeta is loaded by a new mobile bill
        // plugin with form and entity items as context; every other name uses the shared list
        // plugin with entity items only. devType and the designer name are added to the loaded
        // map.
        Map<String, Object> formMeta = (Map) content.get(FORM_META);
        Map<String, Object> entityMeta = (Map) content.get(ENTITY_META);
        List<Map<String, Object>> items = (List) formMeta.get("Items");
        Map<String, Object> formAp = items.get(0);
        Map<String, Object> param = new HashMap(2);
        param.put("value", formAp.get(propertyName));
        param.put("language", content.get("language"));
        if ("MobMeta".equals(propertyName)) {
            List<Object> context = new ArrayList(2);
            items = (List) formMeta.get("Items");
            context.add(items);
            context.add(entityMeta.get("Items"));
            param.put("context", context);
        } else {
            param.put("context", entityMeta.get("Items"));
        }

        Map<String, Object> listDesignerData;
        if ("MobMeta".equals(propertyName)) {
            MobBillDesignerPlugin plugin = new MobBillDesignerPlugin();
            // The mobile plugin gets the view obtained through getViewNoPlugin for this page id,
            // while the list plugin below gets the view itself.
            plugin.setViewNoModelListener(this.getView().getViewNoPlugin(this.getView().getPageId()));
            listDesignerData = plugin.loadData(null, param.get("context"), propertyName, param.get("value"), (String) param.get("language"));
        } else {
            BillListCDWDesignerPlugin plugin = this.getListDesignerPlugin();
            plugin.setViewNoModelListener(this.getView());
            listDesignerData = plugin.loadData(null, param.get("context"), propertyName, param.get("value"), (String) param.get("language"));
        }

        String devType = (String) content.get("devType");
        if (StringUtils.isNotBlank(devType)) {
            listDesignerData.put("devType", devType);
        }

        listDesignerData.put("designer", propertyName);
        return listDesignerData;
    }

    /**
     * Toolbar item clicks need no handling, because the buttons are handled in click.
     */
    public void itemClick(ItemClickEvent evt) {
    }

    public void afterCreateNewData(EventObject e) {
        // Save is hidden in production or when the ISV info cannot be read. A deploying tenant
        // only gets a warning message here; doSave later refuses.
        if (EnvTypeHelper.isProductEnv() || this.isInValidIsv()) {
            this.getView().setVisible(false, new String[]{CTRLKEY_SAVE});
        }

        if (EnvTypeHelper.isCurrentTenantDeploying()) {
            String msg = ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。", "CusDevDesignerPlugin_2", "bos-custom-devportal-plugin");
            this.getView().showMessage(msg);
        }

        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        // Custom menu pages are released, and preview stays hidden until a nav page that supports
        // it is activated.
        designer.releaseCustomPages();
        this.getView().setVisible(false, new String[]{CTRLKEY_PREVIEW});

    }

    private boolean isInValidIsv() {
        // Returns true when reading the ISV info throws a KDException. In that case the ISV param
        // cache entry is removed, save is disabled, and the exception text is shown with a request
        // to re-import the developer qualification file.
        try {
            IsvParamCache.setIsvParam(true);
            ISVService.getISVInfo().getId();
            return false;
        } catch (KDException kde) {
            log.error(kde);
            IsvParamCache.remove();
            this.getView().setEnable(false, new String[]{CTRLKEY_SAVE});
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("%s，请重新导入开发商资质文件。", "CusDevDesignerPlugin_3", "bos-custom-devportal-plugin"), kde.getMessage()));
            return true;
        }
    }

    @Override
    public void navMenuClick(NavBarClickEvent e) {
        // Handles nav switches, and clicking the page that already has focus does nothing. Before
        // leaving, the root caption is cached and a custom menu page may veto the switch. mob and
        // moblist activate directly, custom menus open or refocus their own page, and the rest
        // activate through sendActiveNavMenuAction.
        String navId = e.getNavId();
        boolean sendAct = true;
        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        String focusNavId = designer.getFocusNavId();
        if (!StringUtils.equals(navId, focusNavId)) {
            this.cacheRootElementCaption(focusNavId);
            boolean pass = true;
            // Only the five custom menu pages can block leaving them; a block returns before any
            // state changes.
            switch (focusNavId) {
                case "action":
                case "bizrule":
                case "clientrule":
                case "extpoint":
                case "perm":
                    pass = preNotifyCusMenuChanged(focusNavId);
                    break;
                default:
                    // do nothing
                    break;
            }

            if (!pass) {
                return;
            }

            // The designer cache entry is cleared, so only the list branch below sets it again.
            this.getPageCache().put("designer", "");
            switch (navId) {
                case "entityfield":  //其他实体项
                case "form":
                    // Form and entity-field pages share the root Name. The caption cached from the
                    // page just left is applied through syncCaption; for example, renaming on form
                    // and then switching to entityfield gives the entity the same Name.
                    this.addClientCallBack(CLIENTCALLKEY_SYNCCAPTION, null);
                    break;
                case "list":
                    // The list field tree is rebuilt from the client's current entity items, so
                    // fields added on other pages appear in the list designer.
                    Map<String, Object> content = designer.getMetaContent();
                    BillListCDWDesignerPlugin plugin = getListDesignerPlugin();
                    plugin.setViewNoModelListener(this.getView());
                    Map<String, Object> param = new HashMap(2);
                    param.put("entitytree", plugin.getListFieldTree((List) ((Map) content.get(ENTITY_META)).get("Items"), Lang.get()));
                    param.put("designerType", navId);
                    this.addClientCallBack(CLIENTCALLKEY_REFRESHENTITYDATA, param);
                    this.getPageCache().put("designer", "ListMeta");
                    break;
                case "mob":
                    // The mobile pages return early, because sendActiveNavMenuAction is their
                    // whole handling.
                    this.sendActiveNavMenuAction("mob");
                    return;
                case "moblist":
                    this.sendActiveNavMenuAction("moblist");
                    return;
                case "perm":    //表单权限控制
                case "action":  //表单操作增删改
                case "bizrule": //表单业务规则
                case "clientrule":  //表单计算规则
                case "extpoint":    //表单扩展点
                case "morelayout":    //更多排版设置
                    // Custom menu pages activate their own nav inside openCustomMenu when reused,
                    // so the general activation below is skipped for them.
                    sendAct = false;
                    this.openCustomMenu(navId);
                    break;
                default:
                    // do nothing
                    break;
            }

            if (sendAct) {
                this.sendActiveNavMenuAction(navId);
            }

        }
    }

    private void cacheRootElementCaption(String lastNav) {
        // Caches the root Name of the page being left as latest_caption: the entity root for
        // entityfield, the form root for form. Other pages and blank names leave the cache
        // unchanged.
        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        Map<String, Object> content = designer.getMetaContent();
        if (!content.isEmpty()) {
            String name = "";
            if ("entityfield".equals(lastNav)) {
                Map<String, Object> entityMeta = (Map) content.get(ENTITY_META);
                List<Map<String, Object>> entityItems = (List) entityMeta.get("Items");
                name = (String) entityItems.get(0).get("Name");
            } else if ("form".equals(lastNav)) {
                Map<String, Object> formmeta = (Map) content.get(FORM_META);
                List<Map<String, Object>> formItems = (List) formmeta.get("Items");
                name = (String) formItems.get(0).get("Name");
            }

            if (StringUtils.isNotBlank(name)) {
                this.getPageCache().put("latest_caption", name);
            }

        }
    }

    private boolean preNotifyCusMenuChanged(String focusNavId) {
        // Asks the custom menu page of the nav being left whether it may lose focus. It returns
        // false only when that page is live in the session, is a CusDevDesignMenuView, and cancels
        // with a non-blank message; a cancel without a message still allows the switch.
        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        Map<String, String> activePages = designer.getCustomPages();
        String focusPageId = activePages.get(focusNavId);
        if (StringUtils.isNotBlank(focusPageId) && SessionManager.getCurrent().existView(focusPageId)) {
            IFormView formView = SessionManager.getCurrent().getView(focusPageId);
            if (formView instanceof CusDevDesignMenuView) {
                ((CusDevDesignMenuView) formView).setRequest(false);
                ((CusDevDesignMenuView) formView).setMainDesignerView(this.getView());
                DesignerMenuSwitchEvent beforePageSwitchEvent = new DesignerMenuSwitchEvent();
                this.getView().sendFormAction(formView);
                ((CusDevDesignMenuView) formView).beforeMenuFocusLost(beforePageSwitchEvent);
                if (beforePageSwitchEvent.isCancel() && StringUtils.isNotBlank(beforePageSwitchEvent.getCancelMsg())) {
                    this.getView().showErrorNotification(beforePageSwitchEvent.getCancelMsg());
                    return false;
                }
            }
        }

        return true;
    }

    private boolean openCustomMenu(String navId) {
        // Opens each custom menu page once and then reuses it. A live page for navId is refocused
        // and its nav activated. Otherwise a CusDevDesignShowParameter with the mapped form id
        // opens inside the designer. It returns false only for an unmapped nav id with no live
        // page.
        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        Map<String, String> activePages = designer.getCustomPages();
        String pageId = activePages.get(navId);
        boolean active = false;
        if (StringUtils.isNotBlank(pageId)) {
            active = SessionManager.getCurrent().existView(pageId);
        }

        if (!active) {
            CusDevDesignShowParameter fsp = new CusDevDesignShowParameter();
            fsp.setNavId(navId);
            String formId = "";
            switch (navId) {
                case "bizrule":
                    formId = "custom_bizrules";
                    break;
                case "clientrule":
                    formId = "custom_formrule";
                    break;
                case "extpoint":
                    formId = "custom_sceneext";
                    break;
                case "action":
                    formId = "custom_bizoperation";
                    break;
                case "perm":
                    formId = "custom_bizpermcontrol";
                    break;
                case "morelayout":
                    formId = "bos_cdp_morelayout2";
                    break;
                default:
                    break;
            }

            if (StringUtils.isNotBlank(formId)) {
                fsp.setFormId(formId);
                // The custom menu form is opened with setHasRight(true), so it does not need its
                // own right check.
                fsp.setHasRight(true);
                designer.openCustomNavForm(navId, fsp);
                return true;
            }
        } else {
            // A reused page is told who the main designer is before preReFocusPage, and its
            // pending actions are then sent to the client.
            IFormView formView = this.getView().getView(pageId);
            if (formView instanceof CusDevDesignMenuView) {
                ((CusDevDesignMenuView) formView).setRequest(false);
                ((CusDevDesignMenuView) formView).setMainDesignerView(this.getView());
                ((CusDevDesignMenuView) formView).preReFocusPage();
                this.getView().sendFormAction(formView);
            }

            this.sendActiveNavMenuAction(navId);
            return true;
        }

        return false;
    }

    @Override
    public void click(EventObject evt) {
        // Dispatches the toolbar buttons. Save and DCS check-in run the DCS pre-save check first.
        // Check-in shows its form only when doSave returns true, and both DCS buttons are refused
        // in production.
        Object source = evt.getSource();
        if (source instanceof Button) {
            Button contrl = (Button) source;
            CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
            switch (contrl.getKey()) {
                case CTRLKEY_HELP:
                    this.openHelp();
                    break;
                case CTRLKEY_SAVE:
                    DCSFormDesignerPluginProxy.proxy(this).checkBeforeSave();
                    this.doSave();
                    break;
                case CTRLKEY_PREVIEW:
                    this.doPreview(designer.getFocusNavId(), this.getPageCache().get("modelType"));
                    break;
                case CTRLKEY_HISTORY:
                    this.openHistory();
                    break;
                case CTRLKEY_XML:
                    this.showXml();
                    break;
                case CTRLKEY_GOTOENTITY:
                    this.gotoEntity();
                    break;
                case "dcscheckin":
                    if (isProductEnv()) {
                        this.getView().showErrorNotification(ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据。", "CusDevDesignerPlugin_7", "bos-custom-devportal-plugin"));
                        break;
                    }
                    DCSFormDesignerPluginProxy.proxy(this).checkBeforeSave();
                    if (doSave()) {
                        DCSFormDesignerPluginProxy.proxy(this).showCheckIn();
                    }
                    break;
                case "dcscheckout":
                    if (isProductEnv()) {
                        this.getView().showErrorNotification(ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据。", "CusDevDesignerPlugin_7", "bos-custom-devportal-plugin"));
                        break;
                    }
                    DCSFormDesignerPluginProxy.proxy(this).checkOut();
                    break;
                default:
                    // do nothing
                    break;
            }

        }
    }

    private void gotoEntity() {
        // Opens the designer of the entity this layout is built on. Any failure is rethrown as a
        // business exception that carries only the message.
        try {
            CusDevDesignerUtils.openDesigner(this.getView(), MetadataDao.getNumberById(this.getPageCache().get("entityId")));
        } catch (Exception ex) {
            throw new KDBizException(ex.getMessage());
        }
    }

    private void showXml() {
        // Shows the current metadata as read-only XML in a modal form after the permission and
        // lock check. If getFullMeta returns null because a custom page rejected the content, the
        // form opens with empty metas.
        JSONObject arg = this.devPermission();
        if (!this.verifyPermissionAndLock(arg)) {
            return;
        }
        Map<String, Object> content = this.getFullMeta();
        DesignerMetas metas = new DesignerMetas();
        if (content != null) {
            // The locale items are put back first, because open removed them from the client data
            // and the XML must include them.
            String localItem = this.getPageCache().get(LOCALE_ITEMS);
            if (localItem != null) {
                content.put(LOCALE_ITEMS, SerializationUtils.fromJsonString(localItem, Map.class));
            }

            DesignerData designerData = new DesignerData();
            metas.setItems(designerData.getDesignerMeatadata(content));
        }

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_metadataxml");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        parameter.setCustomParam("metas", metas.toJsonString());
        parameter.setCustomParam("readonly", true);
        // Sets the xmledit close callback; closedCallBack has no branch for it, so the superclass
        // handles it.
        CloseCallBack closeCallBack = new CloseCallBack(this, "xmledit");
        parameter.setCloseCallBack(closeCallBack);
        parameter.setCustomParam(SHOW_FORM_LANG_PARAM, this.getPreviewLang());
        this.getView().showForm(parameter);
    }

    private void openHistory() {
        // Opens the metadata history form with environment flags, ISV flags and the DCS mode. The
        // client content must hold formmeta, because checkIsvIsSame reads it.
        CustomDesigner designer = (CustomDesigner) this.getView().getControl(CTRLKEY_DESIGNER);
        Map<String, Object> content = designer.getMetaContent();
        boolean currentIsvIsBlank = this.checkCurrentIsv();
        boolean isvIsSame = this.checkIsvIsSame(content);
        JSONObject arg = this.devPermission();
        if (!this.verifyPermissionAndLock(arg)) {
            return;
        }

        boolean dcsMode;
        String dcsModeCache = this.getPageCache().get("dcsMode");
        // A DCS mode cached on the page takes precedence; the DCS API is asked only when nothing
        // is cached.
        if (StringUtils.isNotEmpty(dcsModeCache)) {
            dcsMode = Boolean.parseBoolean(dcsModeCache);
        } else {
            dcsMode = DCSApiHandleUtil.checkDcsEnable();
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_metalog_new");
        String id = this.getPageCache().get("id");
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("gray", AppGroupUtils.isGrayGroup());
        parameter.setCustomParam("prod", EnvTypeHelper.isProductEnv());
        parameter.setCustomParam("deploy", EnvTypeHelper.isCurrentTenantDeploying());
        // currentIsvIsBank is true when no ISV id is registered, which is the value
        // checkCurrentIsv returns.
        parameter.setCustomParam("currentIsvIsBank", currentIsvIsBlank);
        parameter.setCustomParam("isvIsSame", isvIsSame);
        Object bizext = this.getView().getFormShowParameter().getCustomParam("bizext");
        // bizext is passed on as text and defaults to false when the page was not opened as an
        // extension.
        parameter.setCustomParam("bizext", bizext == null ? "false" : bizext.toString());
        parameter.setCustomParam("designerMetaLog", "true");
        parameter.setCustomParam("isPrintModel", false);
        if (dcsMode) {
            parameter.setCustomParam("mode", "dcs");
        }

        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The history form reports restore results back through metadataMergeCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, METADATA_MERGE_CALL_BACK));
        this.getView().showForm(parameter);
    }

    private boolean checkCurrentIsv() {
        // Returns true when the current ISV id is blank.
        String currentIsv = ISVService.getISVInfo().getId();
        return StringUtils.isBlank(currentIsv);
    }

    private boolean checkIsvIsSame(Map<String, Object> content) {
        // Returns true when the content is explicitly marked isDeveloper false; otherwise it
        // compares the metadata ISV with the current one. A blank metadata ISV counts as a match
        // when the current ISV is the fixed id compared in the code. Content is converted with the
        // print converter for PrintModel and the form converter otherwise.
        String currentIsv = ISVService.getISVInfo().getId();
        Map<String, Object> formMeta = (Map) content.get(FORM_META);
        String modelType = (String) formMeta.get("ModelType");
        AbstractMetadata meta = ("PrintModel".equals(modelType) ? new PrintMetadataConverter() : new FormMetadataConverter()).convertTo(content);
        String metadataIsv = meta.getIsv();
        if ("kingdee".equalsIgnoreCase(currentIsv) && StringUtils.isBlank(metadataIsv)) {
            metadataIsv = currentIsv;
        }

        Boolean isDeveloper = (Boolean) content.get("isDeveloper");
        return null != isDeveloper && !isDeveloper ? Boolean.TRUE : StringUtils.equals(currentIsv, metadataIsv);
    }

    private boolean verifyPermissionAndLock(JSONObject arg) {
        // Returns false with a tip when the user lacks development permission on the app, or when
        // the page number is locked; the lock holder's username is shown. Otherwise it returns
        // true. The lock result must be present, because its Boolean is unboxed.
        String bizAppId = arg.getString("bizappid");
        boolean isPermission = DevVerifyServiceHelper.verifyPermission((String) null, bizAppId);
        if (!isPermission) {
            String tip = ResManager.loadKDString("您没有开发平台上该应用的权限，请联系管理员。", "CusDevDesignerPlugin_4", "bos-custom-devportal-plugin");
            this.getView().showTipNotification(tip);
            return Boolean.FALSE;
        } else {
            String bizNumber = arg.getString("biznumber");
            Map<String, Object> lockInfo = DevVerifyServiceHelper.verifyLock((String) null, bizNumber);
            if ((Boolean) lockInfo.get("result")) {
                String userName = (String) lockInfo.get("username");
                String tip = String.format(ResManager.loadKDString("该页面已被【%s】锁定。", "CusDevDesignerPlugin_5", "bos-custom-devportal-plugin"), userName);
                this.getView().showTipNotification(tip);
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        }
    }

    private JSONObject devPermission() {
        // Packs the app id and page number for verifyPermissionAndLock. The app id comes from the
        // bizapp cache entry, or from a lookup by page id when that entry is blank.
        String appId = this.getPageCache().get("bizapp");
        String id = this.getPageCache().get("id");
        if (appId == null || StringUtils.isBlank(appId)) {
            appId = GitPermissionUtil.getBizAppId(id);
        }

        String number = this.getPageCache().get("number");
        JSONObject arg = new JSONObject();
        arg.put("bizappid", appId);
        arg.put("biznumber", number);
        return arg;
    }

    private Map<String, Object> getFullMeta() {
        // Assembles the full metadata from the client. It merges the list, mobile and mobile-list
        // content, adds the cached container data, lets every live custom menu page check and
        // amend it, then adds the locale items. It returns null when a page reports errors or
        // cancels, after activating that page and showing its messages.
        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        this.getListDesignerPlugin().mergeListMeta(designer);
        this.getMobDesignerPlugin().mergeMobMeta(designer);
        this.getMobListDesignerPlugin().mergeMobListMeta(designer);
        Map<String, Object> content = designer.getMetaContent();
        Map<String, Object> metaContainerData = SerializationUtils.fromJsonString(this.getPageCache().get(METACONTAINERDATA), Map.class);
        // Any formmeta or entitymeta in the container data is removed, so putAll cannot overwrite
        // the client's current layout and entity.
        metaContainerData.remove(ENTITY_META);
        metaContainerData.remove(FORM_META);
        content.putAll(metaContainerData);
        Map<String, String> pageMap = designer.getCustomPages();
        MetaSaveEvent event = new MetaSaveEvent(content);
        Iterator pageIterator = pageMap.entrySet().iterator();

        while (pageIterator.hasNext()) {
            Entry<String, String> it = (Entry) pageIterator.next();
            if (SessionManager.getCurrent().existView(it.getValue())) {
                IFormView formView = this.getView().getView(it.getValue());
                if (formView instanceof CusDevDesignMenuView) {
                    ((CusDevDesignMenuView) formView).setRequest(false);
                    ((CusDevDesignMenuView) formView).setMainDesignerView(this.getView());
                    // Data errors are checked before beforeSaveMeta, so a page with invalid input
                    // never changes the content.
                    List<ErrorInfo> errorInfos = ((CusDevDesignMenuView) formView).checkData();
                    if (!errorInfos.isEmpty()) {
                        this.sendActiveNavMenuAction(it.getKey());
                        this.getView().showErrorNotification(this.buildErrMsg(errorInfos));
                        return null;
                    }

                    ((CusDevDesignMenuView) formView).beforeSaveMeta(event);
                    if (event.isCancel()) {
                        designer.activeNavBar(it.getKey());
                        this.getView().showErrorNotification(this.buildErrMsg(event.getInfos()));
                        return null;
                    }
                }
            }
        }

        content.put(LOCALE_ITEMS, SerializationUtils.fromJsonString(this.getPageCache().get(LOCALE_ITEMS), Map.class));
        return content;
    }

    private boolean doSave() {
        // Validates and saves the designer content, returning true only when the save succeeds.
        // Environment and permission checks come first, then merging the sub-designers and custom
        // pages, then the version, primary-key, resource, mobile-column and ISV checks.
        // DesignerData.save runs only after all of these pass, and each failure shows its own
        // message.
        if (AppGroupUtils.isGrayGroup()) {
            String errorMsg = ResManager.loadKDString("灰度功能不允许编辑元数据。", "CusDevDesignerPlugin_6", "bos-custom-devportal-plugin");
            this.getView().showErrorNotification(errorMsg);
            return false;
        } else if (this.isProductEnv()) {
            String errorMsg = ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据。", "CusDevDesignerPlugin_7", "bos-custom-devportal-plugin");
            this.getView().showErrorNotification(errorMsg);
            return false;
        } else if (EnvTypeHelper.isCurrentTenantDeploying()) {
            String errorMsg = ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。", "CusDevDesignerPlugin_8", "bos-custom-devportal-plugin");
            this.getView().showErrorNotification(errorMsg);
            return false;
        } else if (!AppUtils.checkPagePermission("bos_devportal_bizpagelist", "4715a0df000000ac")) {
            this.getView().showErrorNotification(ResManager.getKDString("CusDevDesignerPlugin_31", "bos-custom-devportal-plugin"));
            return false;
        } else {
            JSONObject arg = this.devPermission();
            if (!this.verifyPermissionAndLock(arg)) {
                return false;
            } else {
                CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
                // The merge order is the same as in getFullMeta; here the Name and Key are also
                // synced before custom pages see the content.
                this.getListDesignerPlugin().mergeListMeta(designer);
                this.getMobDesignerPlugin().mergeMobMeta(designer);
                this.getMobListDesignerPlugin().mergeMobListMeta(designer);
                Map<String, Object> content = designer.getMetaContent();
                Map<String, Object> metaContainerData = SerializationUtils.fromJsonString(this.getPageCache().get(METACONTAINERDATA), Map.class);
                metaContainerData.remove(ENTITY_META);
                metaContainerData.remove(FORM_META);
                content.putAll(metaContainerData);
                this.fillMetaNameAndKeyBeforeSave(content);
                Map<String, String> pageMap = designer.getCustomPages();
                MetaSaveEvent event = new MetaSaveEvent(content);
                Iterator pageIterator = pageMap.entrySet().iterator();

                while (pageIterator.hasNext()) {
                    Entry<String, String> it = (Entry) pageIterator.next();
                    if (SessionManager.getCurrent().existView(it.getValue())) {
                        IFormView formView = this.getView().getView(it.getValue());
                        if (formView instanceof CusDevDesignMenuView) {
                            ((CusDevDesignMenuView) formView).setRequest(false);
                            ((CusDevDesignMenuView) formView).setMainDesignerView(this.getView());
                            List<ErrorInfo> errorInfos = ((CusDevDesignMenuView) formView).checkData();
                            // Each custom page call is followed by sendFormAction, so that page's
                            // client updates go out even when the save stops here.
                            this.getView().sendFormAction(formView);
                            if (!errorInfos.isEmpty()) {
                                this.sendActiveNavMenuAction(it.getKey());
                                this.getView().showErrorNotification(this.buildErrMsg(errorInfos));
                                return false;
                            }

                            ((CusDevDesignMenuView) formView).beforeSaveMeta(event);
                            this.getView().sendFormAction(formView);
                            if (event.isCancel()) {
                                designer.activeNavBar(it.getKey());
                                this.getView().showErrorNotification(this.buildErrMsg(event.getInfos()));
                                return false;
                            }
                        }
                    }
                }

                // The version check runs after the custom pages have been asked, so a concurrent
                // save by someone else is caught right before the stored state is compared.
                if (content != null && this.checkMetadataVersion()) {
                    content.put(LOCALE_ITEMS, SerializationUtils.fromJsonString(this.getPageCache().get(LOCALE_ITEMS), Map.class));
                    String tenantCode = RequestContext.get().getTenantCode();
                    // The primary-key check is on unless the system property
                    // <tenantCode>_validateEntryPrimary is set to something other than true. For
                    // example, tenant t1 with t1_validateEntryPrimary=false skips it.
                    if ("true".equals(System.getProperty(tenantCode + "_validateEntryPrimary", "true")) && !this.validateEntryPrimaryKey(content)) {
                        return false;
                    } else if (!this.resourceCheck(content)) {
                        return false;
                    } else if (content.get("mob") != null && (!this.mobTableFieldValidate(content, "text") || !this.mobTableFieldValidate(content, "picture"))) {
                        return false;
                    } else {
                        Object result;
                        String oldContent = this.getPageCache().get(OLD_METADATA);
                        Map<String, Object> oldContentMap = SerializationUtils.fromJsonString(oldContent, Map.class);
                        // Compares the content with the oldmetadata snapshot for ISV rule
                        // violations. Any result opens the check-result form and stops the save.
                        List<MetaIsvCheck.IsvCheckResult> check = CusDevMetaIsvChecker.checkMeta(content, oldContentMap);
                        if (!check.isEmpty()) {
                            FormShowParameter parameter = MetaIsvCheckResultPlugIn.show(check);
                            this.getView().showForm(parameter);
                            return false;
                        } else {
                            try {
                                //在保存之前以初始多语数据作为旧元数据的多语内容
                                String oldLocaleItemStr = this.getPageCache().get(OLD_LOCALE_ITEMS);
                                if (oldLocaleItemStr != null) {
                                    oldContentMap.put(LOCALE_ITEMS, SerializationUtils.fromJsonString(oldLocaleItemStr, Map.class));
                                }

                                DesignerData designerData = new DesignerData();
                                result = designerData.save(content, oldContentMap);
                            } catch (Throwable ex) {
                                if (CusDevDesignerUtils.isShowStackTrace()) {
                                    throw ex;
                                }

                                log.error("designer save err.", ex);
                                throw new KDBizException(ResManager.loadKDString("保存失败。", "CusDevDesignerPlugin_9", "bos-custom-devportal-plugin"));
                            }

                            // The new modify time becomes the baseline for the next
                            // checkMetaModifier. When the result has none, the current time is
                            // used instead.
                            Date date = (Date) ((Map) result).get("modifyDate");
                            this.getPageCache().put(MODIFY_DATE, String.valueOf(date == null ? System.currentTimeMillis() : date.getTime()));
                            return this.analyseSaveResult(content, (Map) result);
                        }
                    }
                } else {
                    return false;
                }
            }
        }
    }

    private void fillMetaNameAndKeyBeforeSave(Map<String, Object> content) {
        // Gives form and entity one shared Name and Key before a save or a language reload. The
        // values come from the entity root when entityfield is focused, and from the form root
        // otherwise. They are written to formmeta, entitymeta and the root form item, and the Name
        // is cached as latest_caption. For example, renaming the entity root to Order on
        // entityfield makes formmeta Name Order too.
        if (content != null) {
            Map<String, Object> formmeta = (Map) content.get(FORM_META);
            if (formmeta != null) {
                List<Map<String, Object>> formItems = (List) formmeta.get("Items");
                if (formItems != null && !formItems.isEmpty()) {
                    String formName = (String) formItems.get(0).get("Name");
                    String formKey = (String) formItems.get(0).get("Key");
                    Map<String, Object> entityMeta = (Map) content.get(ENTITY_META);
                    if (entityMeta != null) {
                        List<Map<String, Object>> entityItems = (List) entityMeta.get("Items");
                        if (entityItems != null && !entityItems.isEmpty()) {
                            String entityName = (String) entityItems.get(0).get("Name");
                            String entityKey = (String) entityItems.get(0).get("Key");
                            CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
                            if (designer != null) {
                                String focus = designer.getFocusNavId();
                                String latestName = formName;
                                String lastestKey = formKey;
                                if ("form".equals(focus)) {
                                    latestName = formName;
                                    lastestKey = formKey;
                                } else if ("entityfield".equals(focus)) {
                                    latestName = entityName;
                                    lastestKey = entityKey;
                                }

                                formmeta.put("Name", latestName);
                                entityMeta.put("Name", latestName);
                                formmeta.put("Key", lastestKey);
                                entityMeta.put("Key", lastestKey);
                                ((Map) ((List) ((Map) content.get(FORM_META)).get("Items")).get(0)).put("Key", lastestKey);
                                this.getPageCache().put("latest_caption", latestName);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean analyseSaveResult(Map<String, Object> content, Map<String, Object> result) {
        // On success it refreshes the cached baselines, updates bill types when the form key
        // changed, writes the logs, pushes to the repository and shows the result message. On
        // failure it marks the errors on the designer and shows them joined. It returns the
        // success flag, which must be present in the result.
        FormDesigner designer = (FormDesigner) this.getView().getControl(CTRLKEY_DESIGNER);
        boolean success = (Boolean) result.get("success");
        if (success) {
            if (!"3".equals(FieldsType.getFieldCreateWay())) {
            }

            // The saved content replaces the snapshot, so the next ISV check and save compare
            // against what was just stored.
            this.getPageCache().put(OLD_METADATA, SerializationUtils.toJsonString(content));
            Object localeItems = content.get(LOCALE_ITEMS);
            if (localeItems != null) {
                this.getPageCache().put(OLD_LOCALE_ITEMS, SerializationUtils.toJsonString(localeItems));
            }

            String openformId = (String) ((Map) content.get(FORM_META)).get("Key");
            String oldKey = this.getPageCache().get("openformnumber");
            // A changed form key is recorded, and bill types still pointing at the old key are
            // moved to the new one.
            if (!openformId.equals(oldKey)) {
                this.getPageCache().put("openformnumber", openformId);
                BillTypeServiceHelper.updateBillTypeFormId(openformId, oldKey);
            }

            Map<String, Object> formMeta = (Map) content.get(FORM_META);
            this.buildLogInfo(openformId);
            CusDevDesignerUtils.writeMetaServiceLog((String) formMeta.get("Id"), openformId, false, this.getPageCache().get(BIZ_OPERATE_KEY));
            // A failed repository push is only logged, so it never turns a successful save into a
            // failure.
            this.saveMetadataToRepository();
            // A warning result shows its message as a tip and, when given, the showMessageType
            // text as a message box. A plain success shows a success notification.
            if (Boolean.TRUE.equals(result.get("warning"))) {
                if (StringUtils.isNotBlank((String) result.get("message"))) {
                    this.getView().showTipNotification((String) result.get("message"));
                }

                if (StringUtils.isNotBlank((String) result.get("showMessageType"))) {
                    this.getView().showMessage((String) result.get("showMessageType"));
                }
            } else {
                this.getView().showSuccessNotification((String) result.get("message"));
            }
        } else {
            List<ErrorInfo> errorList = (List) result.get("errors");
            // The error list is turned into plain maps through JSON, so the designer control can
            // mark each failing element.
            String strError = SerializationUtils.toJsonString(errorList);
            List<Map<String, Object>> errorMaps = SerializationUtils.fromJsonStringToList(strError, Map.class);
            designer.showErrors(errorMaps);
            this.getView().showErrorNotification(this.buildErrMsg(errorList));
        }

        return success;
    }

    private String buildErrMsg(List<ErrorInfo> errorList) {
        // Joins the error texts: a single error as it is, several on separate lines. For example,
        // [a] gives a, and [a, b] gives a, a newline, then b. A null list gives an empty string.
        if (errorList == null) {
            return "";
        } else {
            List<String> list = new ArrayList(10);
            Iterator errorIterator = errorList.iterator();

            while (errorIterator.hasNext()) {
                ErrorInfo error = (ErrorInfo) errorIterator.next();
                list.add(error.getError());
            }

            return list.size() < 2 ? String.join(" ", list) : String.join("\n", list);
        }
    }

    private void buildLogInfo(String formId) {
        // Records the save in the operation log, with entries built for the form key.
        ILogService logService = (ILogService) ServiceFactory.getService(ILogService.class);
        OpLogAppInfo logInfo = CusDevDesignerUtils.buildSaveMetaLog(formId);
        logService.addLog(logInfo);
    }

    private void saveMetadataToRepository() {
        // Pushes the saved page to the repository using the cached git session and app ids. Any
        // exception is logged at info level.
        try {
            GitSaveMetadata saveMetadata = new GitSaveMetadata();
            String gitSessionId = this.getPageCache().get("gitSessionId");
            String id = this.getPageCache().get("id");
            String bizAppId = this.getPageCache().get("bizapp");
            saveMetadata.saveMetadataToRepository(gitSessionId, bizAppId, id, "page");
        } catch (Exception ex) {
            log.info("git save metadata error", ex);
        }

    }

    //校验移动表格列与其映射字段的类型（文本/图片）是否匹配
    private boolean mobTableFieldValidate(Map<String, Object> content, String fieldType) {
        // Fails when a mobile table column maps to a field whose referenced display property is
        // the wrong kind: a text column on a picture property, or a picture column on a
        // non-picture one. The chain is column MobTableField, then the entity item with that Key,
        // then its RefBaseFieldId item's BaseEntityId, then the RefDisplayProp of that entity
        // type. Null content or a blank type passes.
        if (content != null && !StringUtils.isBlank(fieldType)) {
            String TEXT = "text";
            String PICTURE = "picture";
            String mapFieldKey = "";
            String mobTableColKey = "";
            String mobTableColName = "";
            String typeKey = "TextMobTableColumnAp";
            // The kind suggested in the message is the opposite of the one checked: picture for
            // text columns, text for picture columns.
            String recommendType = ResManager.loadKDString("图片", "CusDevDesignerPlugin_10", "bos-custom-devportal-plugin");
            if (fieldType.equalsIgnoreCase(PICTURE)) {
                typeKey = "PictureMobTableColumnAp";
                recommendType = ResManager.loadKDString("文本", "CusDevDesignerPlugin_11", "bos-custom-devportal-plugin");
            }

            if (content.get(FORM_META) != null && ((Map) content.get(FORM_META)).get("Items") != null) {
                Object items = ((Map) content.get(FORM_META)).get("Items");
                if (((List) items).get(0) != null && ((Map) ((List) items).get(0)).get("MobMeta") != null && ((Map) ((Map) ((List) items).get(0)).get("MobMeta")).get("Items") != null) {
                    Iterator mobMetaIterator = ((List) ((Map) ((Map) ((List) items).get(0)).get("MobMeta")).get("Items")).iterator();

                    while (mobMetaIterator.hasNext()) {
                        Map<String, Object> map = (Map) mobMetaIterator.next();
                        if (typeKey.equals(map.get("_Type_"))) {
                            mapFieldKey = (String) map.get("MobTableField");
                            mobTableColKey = (String) map.get("Key");
                            mobTableColName = (String) map.get("Name");
                        }

                        if (StringUtils.isNotBlank(mapFieldKey) && StringUtils.isNotBlank(mobTableColKey) && StringUtils.isNotBlank(mobTableColName)) {
                            String baseFieldId = "";
                            String displayProp = "";
                            String baseFieldPropKey = "";
                            String baseFieldPropName = "";
                            if (content.get(ENTITY_META) != null && ((Map) content.get(ENTITY_META)).get("Items") != null) {
                                ArrayList<Map<String, Object>> entityItems = (ArrayList) ((Map) content.get(ENTITY_META)).get("Items");
                                // The first entity item whose Key equals the column's mapped field
                                // supplies the reference and the names used in the message.
                                for (Map<String, Object> item : entityItems) {
                                    if (!mapFieldKey.equals(item.get("Key"))) {
                                        continue;
                                    }

                                    baseFieldId = (String) item.get("RefBaseFieldId");
                                    displayProp = (String) item.get("RefDisplayProp");
                                    baseFieldPropKey = (String) item.get("Key");
                                    baseFieldPropName = (String) item.get("Name");
                                    break;
                                }

                                if (StringUtils.isNotBlank(baseFieldId)) {
                                    String baseEntityId = "";
                                    // The referenced base-data field is found by Id, matched
                                    // case-insensitively, and gives the entity that owns the
                                    // display property.
                                    for (Map<String, Object> item : entityItems) {
                                        if (baseFieldId.equalsIgnoreCase((String) item.get("Id"))) {
                                            baseEntityId = (String) item.get("BaseEntityId");
                                            break;
                                        }
                                    }

                                    if (StringUtils.isNotBlank(baseEntityId) && StringUtils.isNotBlank(displayProp)) {
                                        MainEntityType entityType = EntityMetadataCache.getDataEntityTypeById(baseEntityId);
                                        // A display property missing from the cached entity type
                                        // gives null, which counts as non-picture, so only the
                                        // picture check can fail on it.
                                        DynamicProperty property = entityType.getProperty(displayProp);
                                        if (fieldType.equalsIgnoreCase(TEXT) && property instanceof PictureProp || fieldType.equalsIgnoreCase(PICTURE) && !(property instanceof PictureProp)) {
                                            String errorMsg = String.format(ResManager.loadKDString("移动表单的%1$s(%2$s)不可映射表单的%3$s(%4$s)，请使用表格%5$s进行映射。", "CusDevDesignerPlugin_12", "bos-custom-devportal-plugin"), mobTableColName, mobTableColKey, baseFieldPropName, baseFieldPropKey, recommendType);
                                            this.getView().showErrorNotification(errorMsg);
                                            return Boolean.FALSE;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return Boolean.TRUE;
        } else {
            return true;
        }
    }

    protected boolean resourceCheck(Map<String, Object> content) {
        // Editing is allowed when the page is opened as a business-object extension, when
        // isDeveloper is explicitly false, or when the metadata ISV equals the current ISV. It
        // fails with a message when no ISV is registered or when the ISVs differ. A blank metadata
        // ISV counts as the current one when that is the fixed id compared in the code.
        if (this.isBizObjExt()) {
            return Boolean.TRUE;
        } else {
            String currentIsv = ISVService.getISVInfo().getId();
            if (StringUtils.isBlank(currentIsv)) {
                String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请使用超级管理员账号登录并注册开发商。", "CusDevDesignerPlugin_13", "bos-custom-devportal-plugin");
                this.getView().showErrorNotification(errorMsg);
                return Boolean.FALSE;
            } else {
                Map<String, Object> formMeta = (Map) content.get(FORM_META);
                String modelType = (String) formMeta.get("ModelType");
                AbstractMetadata meta = ("PrintModel".equals(modelType) ? new PrintMetadataConverter() : new FormMetadataConverter()).convertTo(content);
                String metadataIsv = meta.getIsv();
                if ("kingdee".equalsIgnoreCase(currentIsv) && StringUtils.isBlank(metadataIsv)) {
                    metadataIsv = currentIsv;
                }

                Boolean isDeveloper = (Boolean) content.get("isDeveloper");
                if (null != isDeveloper && !isDeveloper) {
                    return Boolean.TRUE;
                } else if (StringUtils.equals(currentIsv, metadataIsv)) {
                    return Boolean.TRUE;
                } else {
                    String errorMsg = ResManager.loadKDString("资源不属于当前开发商，请进入开发平台应用，将资源扩展后再进行编辑。", "CusDevDesignerPlugin_14", "bos-custom-devportal-plugin");
                    this.getView().showErrorNotification(errorMsg);
                    return Boolean.FALSE;
                }
            }
        }
    }

    private boolean checkMetadataVersion() {
        // Concurrency check before saving. It reloads the stored metadata and refuses when
        // checkMetaModifier sees another user's later save, or when the cached merge version
        // differs from the stored one. A missing id, missing stored metadata or blank cached merge
        // version lets that part pass.
        String id = this.getPageCache().get("id");
        if (StringUtils.isBlank(id)) {
            return Boolean.TRUE;
        } else {
            String modifyDate = this.getPageCache().get(MODIFY_DATE);
            Map<String, Object> lastestMetadata = MetadataDao.loadDesignerMetadata(id);
            if (lastestMetadata == null) {
                return Boolean.TRUE;
            } else {
                StringBuilder errMsgBuilder = new StringBuilder();
                if (!this.checkMetaModifier(lastestMetadata, modifyDate, errMsgBuilder)) {
                    this.getView().showErrorNotification(errMsgBuilder.toString());
                    return Boolean.FALSE;
                } else {
                    String oldMergeVer = this.getPageCache().get(MERGE_VERSION);
                    if (!StringUtils.isBlank(oldMergeVer)) {
                        String newMergeVer = (String) lastestMetadata.get("mergeVersion");
                        if (!oldMergeVer.equals(newMergeVer)) {
                            log.info(String.format("该表单元数据或源页面已经被其他用户保存，可能存在版本冲突，请刷新页面后修改,设计器缓存版本：%s,新版本：%s", oldMergeVer, newMergeVer));
                            this.getView().showErrorNotification(ResManager.loadKDString("该表单元数据已经被其他用户保存，可能存在版本冲突，请刷新页面后修改。", "CusDevDesignerPlugin_15", "bos-custom-devportal-plugin"));
                            return Boolean.FALSE;
                        }
                    }

                    return Boolean.TRUE;
                }
            }
        }
    }

    private boolean isBizObjExt() {
        // True only when the bizext custom parameter equals the string true.
        return "true".equals(this.getView().getFormShowParameter().getCustomParam("bizext"));
    }

    /**
     * 检查单据主实体和所有实体项对应的所有表的主键字段名一致。
     */
    private boolean validateEntryPrimaryKey(Map<String, Object> content) {
        // Walks every entity item that has a TableName and compares its expected key column with
        // the first primary-key column the database reports. The expected key is PkFieldName, else
        // EntryPkFieldName, else SubEntryPkFieldName, else a default by type. Types containing
        // Field are skipped. The comparison ignores case, so FID matches FId.
        if (content.isEmpty()) {
            return Boolean.TRUE;
        }
        Map<String, Object> entityMeta = (Map<String, Object>) content.get(ENTITY_META);
        if (entityMeta != null && entityMeta.size() != 0) {
            List<Map<String, Object>> items = (List<Map<String, Object>>) entityMeta.get("Items");
            if (items != null && items.size() != 0) {
                String routeKey = "";

                // The app's database route wins. Only when it is blank does the first item
                // carrying dbRoute supply it.
                String bizappid = (String) this.getView().getFormShowParameter().getCustomParam(BIZ_APPID);
                if (StringUtils.isNotBlank(bizappid)) {
                    DynamicObject bizappObj = BusinessDataServiceHelper.loadSingle(bizappid, "bos_devportal_bizapp", "dbroute");
                    routeKey = bizappObj == null ? "" : bizappObj.getString("dbroute");
                }

                Iterator itemIterator = items.iterator();

                while (itemIterator.hasNext()) {
                    Map<String, Object> item = (Map) itemIterator.next();
                    Object dbRoute = item.get("dbRoute");
                    if (StringUtils.isBlank(routeKey) && dbRoute != null) {
                        routeKey = (String) dbRoute;
                    }

                    String tableName = (String) item.get("TableName");
                    if (StringUtils.isEmpty(tableName)) {
                        continue;
                    }

                    String entryEntity = (String) item.get("Key");
                    String primaryKey = "";
                    String type = (String) item.get("_Type_");
                    // A log bill entity switches the route to log for itself and every later item.
                    if ("LogBillEntity".equals(type)) {
                        routeKey = "log";
                    }

                    Object pkkFieldName = item.get("PkFieldName");
                    Object entryPkFieldName = item.get("EntryPkFieldName");
                    Object subEntryPkFieldName = item.get("SubEntryPkFieldName");
                    if (pkkFieldName != null) {
                        primaryKey = (String) pkkFieldName;
                    } else if (entryPkFieldName != null) {
                        primaryKey = (String) entryPkFieldName;
                    } else if (subEntryPkFieldName != null) {
                        primaryKey = (String) subEntryPkFieldName;
                    } else {
                        if (StringUtils.isEmpty(type) || type.contains("Field")) {
                            continue;
                        }

                        // Default key columns: FEntryId for entries and tree entries, FDetailID
                        // for the three sub-entry kinds, FId for every other entity type.
                        switch (type) {
                            case "EntryEntity":
                            case "TreeEntryEntity":
                                primaryKey = "FEntryId";
                                break;
                            case "EmbedSubEntryEntity":
                            case "TreeSubEntryEntity":
                            case "SubEntryEntity":
                                primaryKey = "FDetailID";
                                break;
                            default:
                                primaryKey = "FId";
                                break;
                        }
                    }

                    if (StringUtils.isEmpty(primaryKey)) {
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("请填写%1$s的主键。", "CusDevDesignerPlugin_16", "bos-custom-devportal-plugin"), entryEntity));
                        return Boolean.FALSE;
                    }

                    // A route is required before querying table keys; a blank route stops the save
                    // with a message about the app's database.
                    if (StringUtils.isEmpty(routeKey)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("本单的路由为空，请给本单所在应用指定数据库。", "CusDevDesignerPlugin_17", "bos-custom-devportal-plugin"));
                        return Boolean.FALSE;
                    }

                    // A table that does not exist or has no primary key returns no columns and
                    // passes.
                    List<String> primaryFields = DB.getPrimaryKeys(DBRoute.of(routeKey), tableName);
                    if (primaryFields != null && primaryFields.size() != 0 && (StringUtils.isNotEmpty(primaryKey) && !primaryKey.equalsIgnoreCase(primaryFields.get(0)))) {
                        // Top-level tables get the main-table message; entry and sub-entry kinds
                        // get the entry message, which also names the entry key.
                        if (!"EntryEntity".equals(type) && !"TreeEntryEntity".equals(type) && !"SubEntryEntity".equalsIgnoreCase(type) && !"TreeSubEntryEntity".equalsIgnoreCase(type) && !"EmbedSubEntryEntity".equalsIgnoreCase(type)) {
                            this.getView().showErrorNotification(String.format(ResManager.loadKDString("保存失败，主表%1$s中，已存在主键%2$s，请勿修改。", "CusDevDesignerPlugin_19", "bos-custom-devportal-plugin"), tableName, primaryFields.get(0)));
                        } else {
                            this.getView().showErrorNotification(String.format(ResManager.loadKDString("保存失败，单据体%1$s中，表%2$s已存在主键%3$s，请勿修改。", "CusDevDesignerPlugin_18", "bos-custom-devportal-plugin"), entryEntity, tableName, primaryFields.get(0)));
                        }

                        return Boolean.FALSE;
                    }
                }

                return Boolean.TRUE;
            } else {
                return Boolean.TRUE;
            }
        } else {
            return Boolean.TRUE;
        }
    }

    private boolean isProductEnv() {
        // Production counts only when the page was not opened with plmstart and not as a
        // business-object extension. For example, in production with plmstart set, saving passes
        // this check.
        return EnvTypeHelper.isProductEnv() && this.getView().getFormShowParameter().getCustomParam("plmstart") == null && !this.isBizObjExt();
    }

    private void doPreview(String navId, String modelType) {
        // Chooses the preview by model and nav page. Mobile models preview as a mobile form, or as
        // a mobile list for MobileBillFormModel on list. CardModel previews as a card. Otherwise
        // list, moblist and mob get their own previews and everything else previews the form.
        // Numbers are looked up through the master id, and a blank number ends silently.
        String id = this.getPageCache().get("id");
        String masterId = DesignerData.getMasterId(id);
        if (modelType.startsWith("Mobile") || "MobUserGuideFormModel".equals(modelType)) {
            if ("MobileBillFormModel".equals(modelType) && "list".equals(navId)) {
                this.mobListPreview();
                return;
            }

            this.preview(DesignerData.getNumberById(masterId), "MobileBillFormModel");
            return;
        }

        if ("CardModel".equals(modelType)) { //卡片预览
            String formId = DesignerData.getNumberById(masterId);
            if (StringUtils.isBlank(formId)) {
                return;
            }

            FormMetadata meta = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
            this.cardModelPreview(formId, meta);
            return;
        }

        String number;
        switch (navId) {
            case "list":
                this.pcListPreview(modelType);
                break;
            case "moblist":
                this.mobListPreview();
                break;
            case "mob":
                // The mobile layout of a bill is previewed under the master number plus _mob; for
                // example, master number abc gives abc_mob.
                number = DesignerData.getNumberById(masterId) + "_mob";
                this.preview(number, "MobileBillFormModel");
                break;
            default:
                number = DesignerData.getNumberById(masterId);
                if (StringUtils.isBlank(number)) {
                    return;
                }

                this.previewForm(modelType, id, number);
        }

    }

    private void previewForm(String modelType, String id, String number) {
        // PrintModel has no preview here. QueryListModel opens as a modal list of the number;
        // every other model opens the number as a modal form, and both pass the preview language.
        if (!modelType.equals("PrintModel")) {
            if ("QueryListModel".equals(modelType)) {
                ListShowParameter parameter = new ListShowParameter();
                parameter.setBillFormId(number);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCustomParam(SHOW_FORM_LANG_PARAM, this.getPreviewLang());
                this.getView().showForm(parameter);
            } else {
                Map<String, Object> para = new HashMap(1);
                para.put("formId", number);
                FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam(SHOW_FORM_LANG_PARAM, this.getPreviewLang());
                this.getView().showForm(showParameter);
            }
        }
    }

    private void mobListPreview() {
        // Previews the mobile list under the master number with the MobileListModel type.
        String id = this.getPageCache().get("id");
        String masterId = DesignerData.getMasterId(id);
        String key = DesignerData.getNumberById(masterId);
        this.preview(key, "MobileListModel");
    }

    private void cardModelPreview(String formId, FormMetadata meta) {
        // Card models are previewed on the client from a config built from the stored root
        // appearance: language, size, background, style, the app id and the mobile domain URL.
        // Width, height and style are added only when set.
        Map<String, Object> config = new HashMap(16);
        config.put("type", "cardform");
        config.put("formId", formId);
        config.put("appId", BizAppServiceHelp.getAppIdByFormNum(formId));
        config.put("pageId", this.getView().getPageId());
        config.put("language", meta.getRootAp().getLanguage());
        if (meta.getRootAp().getWidth() != null) {
            config.put("width", meta.getRootAp().getWidth().toString());
        }

        if (meta.getRootAp().getHeight() != null) {
            config.put("height", meta.getRootAp().getHeight().toString());
        }

        config.put("backgroundColor", meta.getRootAp().getBackColor());
        Style style = meta.getRootAp().getStyle();
        if (style != null) {
            config.put("style", style.getStyle());
        }

        String mobDomainUrl = UrlService.getMobileDomainContextUrl();
        config.put("ajaxUrl", mobDomainUrl);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("showForm", config);
    }

    private void pcListPreview(String modelType) {
        // Previews the PC list of the master number as a modal list, passing on the newpage
        // parameter when present. Widget and dynamic forms have no list and only show a tip.
        String id = this.getPageCache().get("id");
        String masterId = DesignerData.getMasterId(id);
        String key = DesignerData.getNumberById(masterId);
        if (modelType != null && !modelType.equalsIgnoreCase("WidgetFormModel") && !modelType.equalsIgnoreCase("DynamicFormModel")) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId(key);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam(SHOW_FORM_LANG_PARAM, this.getPreviewLang());
            Object newpagevalue = this.getView().getFormShowParameter().getCustomParam("newpage");
            if (newpagevalue != null) {
                parameter.setCustomParam("newpage", newpagevalue);
            }

            this.getView().showForm(parameter);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("动态表单不存在列表，无法预览。", "CusDevDesignerPlugin_20", "bos-custom-devportal-plugin"));
        }

    }

    private void openHelp() {
        // Opens the help URL configured under help_url in the plugin properties.
        this.getView().openUrl(CustomDevportalPluginProperty.get("help_url"));
    }

    private void switchMetaMenuMob(String key) {
        // Reopens this page in the ide_formdesigner in a new window on the given tab key. It first
        // checks the app-detail permission and looks up the page's application in
        // bos_devportal_unitrelform; either failing shows a message instead.
        IFormView view = this.getView();
        String id = this.getPageCache().get("id");
        boolean isHasPermisson = AppUtils.checkPagePermission("bos_devn_appdetail", "4715a0df000000ac");
        if (!isHasPermisson) {
            view.showMessage(ResManager.loadKDString("没有权限，请添加权限后再试。", "CusDevDesignerPlugin_21", "bos-custom-devportal-plugin"));
        } else {
            QFilter qFormId = new QFilter("form", "=", id);
            DynamicObject pageRelInfo = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp,bizunit", new QFilter[]{qFormId});
            if (StringUtils.isBlank(pageRelInfo)) {
                view.showTipNotification(ResManager.loadKDString("页面跳转失败，编码为【bos_devn_appdetail】", "CusDevDesignerPlugin_22", "bos-custom-devportal-plugin"));
            } else {
                String appId = pageRelInfo.getString("bizapp");
                DynamicObject pageInfo = BusinessDataServiceHelper.loadSingleFromCache(id, "bos_formmeta");
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("ide_formdesigner");
                parameter.setCustomParam("id", id);
                parameter.setCustomParam("number", pageInfo.get("number"));
                parameter.setCustomParam("bizappid", appId);
                parameter.setClientParam("modeltype", pageInfo.get("modeltype"));
                parameter.setClientParam("modelver", DomainModelType.getVersion());
                parameter.setCustomParam("hideFormListButton", "yes");
                parameter.setCustomParam("tabKey", key);
                parameter.setCustomParam("isCustomDev", true);
                parameter.getOpenStyle().setShowType(ShowType.NewWindow);
                view.showForm(parameter);
            }
        }
    }

    private void addClientCallBack(String actionName, Map<String, Object> param) {
        // Pairs a client callback with its parameters: non-null params are cached as JSON under
        // the action name for clientCallBack to read. Null params only register the callback, as
        // syncCaption does.
        if (param != null) {
            this.getPageCache().put(actionName, SerializationUtils.toJsonString(param));
        }

        this.getView().addClientCallBack(actionName);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // Answers the callbacks registered through addClientCallBack. refreshEntityData and
        // setEntityItemProps remove their cached params after use. resetDesignerSideBar keeps its
        // params until the next reset overwrites them.
        String actionName = e.getName();
        if (CLIENTCALLKEY_REFRESHENTITYDATA.equals(actionName)) {
            String params = this.getPageCache().get(actionName);
            if (StringUtils.isNotBlank(params)) {
                Map<String, Object> param = SerializationUtils.fromJsonString(params, Map.class);
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.invokeControlMethod(this.getDesignerKey(), "refreshEntityData", new Object[]{param});
                this.getPageCache().remove(actionName);
            }
        } else if (CLIENTCALLKEY_RESETDESIGNERSIDEBAR.equals(actionName)) {
            String params = this.getPageCache().get(actionName);
            if (StringUtils.isNotBlank(params)) {
                Map<String, Object> param = SerializationUtils.fromJsonString(params, Map.class);
                CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
                List<String> barList = (List) param.get("barList");
                // The tab array was cached as JSON and comes back as a list, so it is turned back
                // into an array.
                designer.resetSideBar(barList.toArray(new String[barList.size()]));
            }
        } else if ("setEntityItemProps".equals(actionName)) {
            String params = this.getPageCache().get(actionName);
            if (StringUtils.isNotBlank(params)) {
                Map<String, Map<String, Object>> param = SerializationUtils.fromJsonString(params, Map.class);
                CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
                // Each cached entry is one property update, such as Key, Name, FieldName or
                // IsvFlag, applied to the field the client has just added.
                designer.setProperty(new ArrayList(param.values()));
                this.getPageCache().remove(actionName);
            }
        } else if (Objects.equals("gptInfo", e.getName())) {
            // A failure to show the AI panel is only logged, so the designer stays usable.
            try {
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId("bos_chat_ai_customcontrol");
                fsp.getOpenStyle().setTargetKey("gpt_gai_panel");
                fsp.setCustomParam("slideEnv", "BOS_DESIGNER");
                fsp.getOpenStyle().setShowType(ShowType.InContainer);
                this.getView().showForm(fsp);
            } catch (Exception ex) {
                log.warn(" showGPTPage error" + ex.getMessage(), ex);
            }
        } else if (CLIENTCALLKEY_SYNCCAPTION.equals(e.getName())) {
            // Applies the cached caption as the Name of the newly focused root: the entity for
            // entityfield, otherwise the form. The cache entry is then cleared so it is applied
            // once.
            String caption = this.getPageCache().get("latest_caption");
            if (StringUtils.isNotBlank(caption)) {
                CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
                String navId = designer.getFocusNavId();
                String id = this.getPageCache().get("id");
                String type = "formmeta";
                if ("entityfield".equals(navId)) {
                    id = this.getPageCache().get("entityId");
                    type = "entitymeta";
                }

                Map<String, Object> param = new HashMap(4);
                param.put("itemId", id);
                param.put("metaType", type);
                param.put("propertyName", "Name");
                param.put("value", caption);
                designer.setProperty(param);
                this.getPageCache().remove("latest_caption");
            }
        }

    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        // Any model property change first assembles the full metadata, so custom pages run their
        // checks. A null result throws a business exception.
        Map<String, Object> content = this.getFullMeta();
        if (content == null) {
            throw new KDBizException("please check meta");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Switching the edit language rebuilds the designer in that language. Name and Key are
        // synced and locale items added before the content is converted. Modify date, modifier and
        // merge version are carried over, so the save checks still refer to the loaded version.
        // open then reruns on the focused page.
        if ("lang".equals(e.getProperty().getName())) {
            // The loading mask is shown first, for 1500, because the rebuild takes a server round
            // trip.
            this.getView().showLoading(new LocaleString(""), 1500);
            ChangeData changeData = e.getChangeSet()[0];
            String newLang = (String) changeData.getNewValue();
            CustomDesigner designer = (CustomDesigner) this.getView().getControl(CTRLKEY_DESIGNER);
            Map<String, Object> content = this.getFullMeta();
            if (content != null) {
                this.fillMetaNameAndKeyBeforeSave(content);
                // fillMetaNameAndKeyBeforeSave cached the Name, but the reloaded data already
                // carries it, so the cache is cleared to keep syncCaption from applying it again.
                this.getPageCache().remove("latest_caption");
                content.put(LOCALE_ITEMS, SerializationUtils.fromJsonString(this.getPageCache().get(LOCALE_ITEMS), Map.class));
                DesignerData designerData = new DesignerData();
                Map<String, Object> designerMetadata = designerData.getMeatadata(content, newLang);
                designerMetadata.put("modifyDate", content.get("modifyDate"));
                designerMetadata.put("modifierId", content.get("modifierId"));
                designerMetadata.put("mergeVersion", content.get("mergeVersion"));
                String modelType = (String) designerMetadata.get("modelType");
                // The preview language is switched before open, so the rebuilt pages and previews
                // use the new language.
                this.switchPreviewLang(newLang);
                this.open(modelType, designer.getFocusNavId(), (String) designerMetadata.get("id"), designerMetadata);
                designer.sendFieldProsLock(DesignerUtils.getSpecialPropsExtensible((String) designerMetadata.get("id")));
                this.notifyLanguageChanged((String) changeData.getOldValue(), newLang);
            }
        }
    }

    private void notifyLanguageChanged(String oldLang, String newLang) {
        // Tells every live custom menu page the old and new language, then sends each page's
        // client updates.
        CustomDesigner designer = this.getControl(CTRLKEY_DESIGNER);
        Map<String, String> pageMap = designer.getCustomPages();
        Iterator pageIterator = pageMap.entrySet().iterator();

        while (pageIterator.hasNext()) {
            Entry<String, String> it = (Entry) pageIterator.next();
            if (SessionManager.getCurrent().existView(it.getValue())) {
                IFormView formView = this.getView().getView(it.getValue());
                if (formView instanceof CusDevDesignMenuView) {
                    ((CusDevDesignMenuView) formView).setRequest(false);
                    ((CusDevDesignMenuView) formView).setMainDesignerView(this.getView());
                    ((CusDevDesignMenuView) formView).langChanged(oldLang, newLang);
                    this.getView().sendFormAction(formView);
                }
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // A restore from the history form refreshes the whole page on success, or shows the
        // returned message on failure. DCS callbacks go to the DCS proxy, and unknown ids fall
        // through to the superclass.
        if (METADATA_MERGE_CALL_BACK.equals(e.getActionId()) && e.getReturnData() != null) {
            Map<String, Object> res = (Map) e.getReturnData();
            String action = (String) res.get("action");
            if (StringUtils.equals("restore", action)) {
                String status = (String) res.get("status");
                if (StringUtils.equals("success", status)) {
                    IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                    proxy.addAction("f5Refresh", (Object) null);
                } else {
                    String message = (String) res.get("message");
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("还原失败：%s。", "CusDevDesignerPlugin_23", "bos-custom-devportal-plugin"), message));
                }
            }
        } else if (CALLBACK_ADDENTITYFIELD.equals(e.getActionId())) {
            this.addEntityFieldCallBack(e);
        } else if ("dcsGitLoginCallback".equals(e.getActionId())) {
            DCSFormDesignerPluginProxy.proxy(this).handleDcsGitLoginCallback(e);
        } else if ("dcsCheckInCallback".equals(e.getActionId())) {
            DCSFormDesignerPluginProxy.proxy(this).handleDcsCheckInCallback(e);
        } else if ("dcsPullCallback".equals(e.getActionId())) {
            DCSFormDesignerPluginProxy.proxy(this).handPullCallback(e);
        } else if ("dcsPushCallback".equals(e.getActionId())) {
            DCSFormDesignerPluginProxy.proxy(this).handPushCallback(e);
        } else if ("pushPullSelectCallback".equals(e.getActionId())) {
            DCSFormDesignerPluginProxy.proxy(this).handPullPushSelectCallback(e);
        } else {
            super.closedCallBack(e);
        }

    }

    private void addEntityFieldCallBack(ClosedCallBackEvent e) {
        // A null return means the add-field form was closed without choosing a field. Auto-create
        // types go to the listener path, and everything else is added as one field.
        Map<String, Object> ret = (Map) e.getReturnData();
        if (ret != null) {
            if (ret.get("autoCreateType") != null && (Boolean) ret.get("autoCreateType")) {
                this.callAutoCreateFieldListener(ret);
            } else {
                this.callAddSingeEntityField(ret);
            }

        }
    }

    private void callAddSingeEntityField(Map<String, Object> ret) {
        // Adds one field chosen in the add-field form to the designer, then queues property
        // updates: Key, Name, FieldName when given, and IsvFlag set to the current ISV id. They
        // are applied by the setEntityItemProps callback after the client has created the field.
        IClientViewProxy service = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> data = new HashMap(10);
        data.put("entityId", ret.get("ParentId"));
        data.put("isStd", ret.get("isStd"));
        Map<String, Object> field = new HashMap(10);
        field.put("fieldNumber", ret.get("Key"));
        field.put("fieldName", ret.get("Name"));
        field.put("fieldType", ret.get("_Type_"));
        field.put("Id", ret.get("Id"));
        // The id is sent under both Id and id, because the client field data is read under both
        // spellings.
        field.put("id", ret.get("Id"));
        List<Map<String, Object>> fields = new ArrayList(1);
        fields.add(field);
        data.put("fields", fields);
        service.invokeControlMethod(CTRLKEY_DESIGNER, "addField", new Object[]{data});
        Map<String, Object> acts = new HashMap(4);
        Map<String, Object> paraKey = new HashMap(4);
        paraKey.put("itemId", ret.get("Id"));
        paraKey.put("metaType", "entitymeta");
        paraKey.put("propertyName", "Key");
        paraKey.put("value", ret.get("Key"));
        acts.put("keyact", paraKey);
        if (ret.get("FieldName") != null) {
            Map<String, Object> paraAlias = new HashMap(4);
            paraAlias.put("itemId", ret.get("Id"));
            paraAlias.put("metaType", "entitymeta");
            paraAlias.put("propertyName", "FieldName");
            paraAlias.put("value", ret.get("FieldName"));
            acts.put("aliasact", paraAlias);
        }

        Map<String, Object> paraName = new HashMap(4);
        paraName.put("itemId", ret.get("Id"));
        paraName.put("metaType", "entitymeta");
        paraName.put("propertyName", "Name");
        paraName.put("value", ret.get("Name"));
        acts.put("nameact", paraName);
        //给字段打上开发商标识
        Map<String, Object> paraIsv = new HashMap(4);
        paraIsv.put("itemId", ret.get("Id"));
        paraIsv.put("metaType", "entitymeta");
        paraIsv.put("propertyName", "IsvFlag");
        paraIsv.put("value", ISVService.getISVInfo().getId());
        acts.put("para_isv", paraIsv);
        this.addClientCallBack("setEntityItemProps", acts);
    }

    private void callAutoCreateFieldListener(Map<String, Object> ret) {
        // Only exchange-rate group fields are expanded. The listener fills the field list and the
        // property updates from the returned field and the current entity items, and nothing is
        // sent when it adds no field. Updates are keyed by position as strings; for example, two
        // updates become keys 0 and 1.
        if ("ExchangeRateGroupField".equals(ret.get("_Type_"))) {
            CusExchangeRateGroupCreateListener listener = new CusExchangeRateGroupCreateListener();
            List<Map<String, Object>> addFieldActs = new ArrayList();
            List<Map<String, Object>> appendPropActs = new ArrayList();
            CustomDesigner designer = (CustomDesigner) this.getView().getControl(CTRLKEY_DESIGNER);
            Map<String, Object> entityMeta = (Map) designer.getMetaContent().get(ENTITY_META);
            List<Map<String, Object>> items = (List) entityMeta.get("Items");
            listener.createEntityElements(ret, items, addFieldActs, appendPropActs);
            if (addFieldActs.isEmpty()) {
                return;
            }

            IClientViewProxy service = this.getView().getService(IClientViewProxy.class);
            Map<String, Object> data = new HashMap(10);
            data.put("entityId", ret.get("ParentId"));
            data.put("isStd", ret.get("isStd"));
            List<Map<String, Object>> fields = new ArrayList(1);
            data.put("fields", fields);
            fields.addAll(addFieldActs);
            service.invokeControlMethod(CTRLKEY_DESIGNER, "addField", new Object[]{data});
            if (!appendPropActs.isEmpty()) {
                Map<String, Object> acts = new HashMap(appendPropActs.size());

                for (int i = 0; i < appendPropActs.size(); ++i) {
                    acts.put(i + "", appendPropActs.get(i));
                }

                this.addClientCallBack("setEntityItemProps", acts);
            }
        }

    }

    @Override
    public void registerEntityItem(RegisterEntityItemEvent event) {
        // For a field registration, opens the add-field form with the parent entity, the standard
        // flag, the model type, the auto-create whitelist and the current entitymeta as JSON. Its
        // addEntityField close callback lands in closedCallBack. It is refused when the source
        // form locks adding fields.
        if ("field".equals(event.getType())) {
            if (this.checkLockAddField()) {
                return;
            }

            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("custom_addentityfield");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("entityId", event.getParentId());
            parameter.setCustomParam("isStd", event.isStd());
            parameter.setCustomParam("modelType", this.getPageCache().get("modelType"));
            List<String> autoCreateWhiteList = new ArrayList();
            autoCreateWhiteList.add("ExchangeRateGroupField");
            parameter.setCustomParam("autoCreateWhiteList", autoCreateWhiteList);
            CustomDesigner designer = (CustomDesigner) event.getSource();
            parameter.setCustomParam("entityContext", SerializationUtils.toJsonString(designer.getMetaContent().getOrDefault(ENTITY_META, new HashMap(1))));
            // The callback is bound by class name, so closedCallBack of this plugin class receives
            // the result.
            CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), CALLBACK_ADDENTITYFIELD);
            parameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(parameter);
        }

    }

    private boolean checkLockAddField() {
        // Returns true, after a 3000 tip, when the extension settings of the entity lock adding
        // fields for this model type.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(this.getPageCache().get("entityId"), MetaCategory.Entity);
        ExtLockTypeEnum addFieldLockType = ExtensibleDao.getExtOtherConfigLockType(entityMetadata, "OtherConfig", this.getPageCache().get("modelType"), "AddField");
        if (ExtLockTypeEnum.lock.equals(addFieldLockType)) {
            this.getView().showTipNotification(ResManager.loadKDString("源单已开启扩展控制，扩展单禁止新增字段。", "CusDevDesignerPlugin_32", "bos-custom-devportal-plugin"), 3000);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void deleteEntityItem(DeleteEntityItemEvent event) {
        // Deletes an entity item. It asks for confirmation first when the item is an entry that
        // still has child items. The entity id is formmeta EntityId when the client has formmeta,
        // and the page id otherwise. Items without children, and cases where the full metadata
        // cannot be built, are deleted directly.
        String entityId = this.getPageCache().get("id");
        CustomDesigner designer = (CustomDesigner) this.getView().getControl(CTRLKEY_DESIGNER);
        Map<String, Object> formmeta = (Map) designer.getMetaContent().get(FORM_META);
        if (formmeta != null) {
            entityId = (String) formmeta.get("EntityId");
        }

        if (event.isEntry()) {
            Map<String, Object> data = this.getFullMeta();
            if (data != null) {
                Map<String, Object> formMetadata = (Map<String, Object>) data.get(FORM_META);
                AbstractMetadata rtMetadata = CusDevDesignerUtils.convertTo((String) formMetadata.get("ModelType"), data, this.getView());
                if (rtMetadata instanceof FormMetadata && ((FormMetadata) rtMetadata).getEntityMetadata() != null) {
                    EntityMetadata entityMetadata = ((FormMetadata) rtMetadata).getEntityMetadata();
                    // The index must be built before getEntryById can find an entry in the
                    // converted metadata.
                    entityMetadata.createIndex();
                    EntryEntity entity = entityMetadata.getEntryById(event.getItemId());
                    if (entity != null && !entity.getItems().isEmpty()) {
                        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CALLBACK_DELETEENTRY, this);
                        Map<String, Object> customValue = new HashMap(2);
                        customValue.put("itemId", event.getItemId());
                        customValue.put("key", event.getKey());
                        customValue.put("isEntry", event.isEntry());
                        // The custom value carries itemId, key and isEntry as JSON, so
                        // confirmCallBack can redo the deletion.
                        this.getView().showConfirm("", ResManager.loadKDString("删除选中的实体后将无法恢复，确定删除吗？", "CusDevDesignerPlugin_29", "bos-custom-devportal-plugin"), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, new HashMap(1), SerializationUtils.toJsonString(customValue));
                        return;
                    }
                }
            }
        }

        this.doDeleteEntityItem(entityId, event.getItemId(), event.getKey(), event.isEntry());
    }

    private List<DeleteCheckItem> getDeleteCheckItems(String itemId, String key, boolean isEntry, int level) {
        // Collects the item and, for entries, its descendants. Entries at levels 0 to 2 are
        // expanded, so items are collected down to level 3. For example, entry E holding sub-entry
        // S holding field F gives [E, S, F]. Only the level-0 item is marked to send the delete
        // action, and each expansion rebuilds the full metadata.
        List<DeleteCheckItem> checkItemList = new ArrayList();
        DeleteCheckItem deleteCheckItem = new DeleteCheckItem(itemId, key, isEntry);
        if (level == 0) {
            deleteCheckItem.setSendAct(true);
        }

        checkItemList.add(deleteCheckItem);
        if (isEntry && level < 3) {
            Map<String, Object> data = this.getFullMeta();
            if (data != null) {
                Map<String, Object> formMetadata = (Map<String, Object>) data.get(FORM_META);
                AbstractMetadata metadata = CusDevDesignerUtils.convertTo((String) formMetadata.get("ModelType"), data, this.getView());
                if (metadata instanceof FormMetadata && ((FormMetadata) metadata).getEntityMetadata() != null) {
                    EntityMetadata entityMetadata = ((FormMetadata) metadata).getEntityMetadata();
                    entityMetadata.createIndex();
                    EntryEntity entity = entityMetadata.getEntryById(itemId);
                    if (entity != null) {
                        Iterator childIterator = entity.getItems().iterator();

                        while (childIterator.hasNext()) {
                            EntityItem<?> item = (EntityItem) childIterator.next();
                            checkItemList.addAll(this.getDeleteCheckItems(item.getId(), item.getKey(), item instanceof EntryEntity, level + 1));
                        }
                    }
                }
            }
        }

        return checkItemList;
    }

    private void doDeleteEntityItem(String entityId, String itemId, String key, boolean isEntry) {
        // Refuses to delete an entry when any descendant is itself an entry. Otherwise it checks
        // every form on the entity for references, and either shows them or sends doDelete for the
        // top item only.
        List<DeleteCheckItem> checkItemList = this.getDeleteCheckItems(itemId, key, isEntry, 0);
        if (isEntry && checkItemList.size() > 1) {
            // The loop starts at 1 to skip the item being deleted, which sits at index 0.
            for (int index = 1; index < checkItemList.size(); ++index) {
                if (checkItemList.get(index).isEntry()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("存在子实体不允许删除，请先删除子实体。", "CusDevDesignerPlugin_30", "bos-custom-devportal-plugin"));
                    return;
                }
            }
        }

        Map<String, List<String>> refDescList = this.isReferenced(entityId, checkItemList);
        // References are shown grouped by layout in the result form, and nothing is deleted.
        if (!refDescList.isEmpty()) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("custom_entitrefresult");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("info", SerializationUtils.toJsonString(refDescList));
            this.getView().showForm(parameter);
        } else {
            IClientViewProxy service = this.getView().getService(IClientViewProxy.class);
            Iterator checkItemIterator = checkItemList.iterator();

            while (checkItemIterator.hasNext()) {
                DeleteCheckItem checkItem = (DeleteCheckItem) checkItemIterator.next();
                if (checkItem.isSendAct()) {
                    Map<String, Object> data = new HashMap(10);
                    data.put("key", checkItem.getKey());
                    data.put("id", checkItem.getItemId());
                    service.invokeControlMethod(CTRLKEY_DESIGNER, "doDelete", new Object[]{data});
                }
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Runs the deletion only for the delete-entry box when the user chose Yes or OK. The
        // entity id passed on here is the cached entity id.
        String act = evt.getCallBackId();
        if (CALLBACK_DELETEENTRY.equals(act) && (evt.getResult() == MessageBoxResult.Yes || evt.getResult() == MessageBoxResult.OK)) {
            String value = evt.getCustomVaule();
            if (StringUtils.isBlank(value)) {
                return;
            }

            Map<String, Object> customVaule = SerializationUtils.fromJsonString(value, Map.class);
            this.doDeleteEntityItem(this.getPageCache().get("entityId"), String.valueOf(customVaule.get("itemId")), String.valueOf(customVaule.get("key")), Boolean.parseBoolean(String.valueOf(customVaule.get("isEntry"))));
        }

    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // The showMobileCtrl event previews the cos_component form as a mobile bill form.
        super.customEvent(e);
        if ("showMobileCtrl".equals(e.getKey())) {
            this.preview("cos_component", "MobileBillFormModel");
        }

    }

    /**
     * One item considered for deletion. sendAct marks the top item, the only one
     * doDeleteEntityItem sends to the client. Two items are equal when both key and item id are
     * equal.
     */
    static class DeleteCheckItem {
        private String itemId;
        private String key;
        private boolean isEntry;
        private boolean sendAct;

        public DeleteCheckItem(String itemId, String key, boolean isEntry) {
            this.itemId = itemId;
            this.key = key;
            this.isEntry = isEntry;
        }

        public String getItemId() {
            return this.itemId;
        }

        public String getKey() {
            return this.key;
        }

        public boolean isSendAct() {
            return this.sendAct;
        }

        public void setSendAct(boolean sendAct) {
            this.sendAct = sendAct;
        }

        public boolean isEntry() {
            return this.isEntry;
        }

        public void setEntry(boolean entry) {
            this.isEntry = entry;
        }

        public boolean equals(Object obj) {
            if (obj instanceof DeleteCheckItem) {
                return StringUtils.equals(this.key, ((DeleteCheckItem) obj).key) && StringUtils.equals(this.itemId, ((DeleteCheckItem) obj).itemId);
            } else {
                return super.equals(obj);
            }
        }
    }

    private Map<String, List<String>> isReferenced(String entityId, List<DeleteCheckItem> checkItemList) {
        // Finds every form built on the entity and, for each item to delete, lists the controls
        // that use it in the form, list, mobile and mobile-list layouts. The open form is checked
        // from the client content, so unsaved edits count, and others are read from stored
        // metadata. The result keeps layouts in first-found order, and an empty map means no
        // references.
        SqlBuilder builder = new SqlBuilder();
        builder.append("select fid from t_meta_formdesign where fentityid = ?", new SqlParameter[]{new SqlParameter(":fentityid", Types.VARCHAR, entityId)});
        List<String> formIds = DB.query(DBRoute.meta, builder, (rs) -> {
            List<String> idlist = new ArrayList(16);

            while (rs.next()) {
                idlist.add(rs.getString(1));
            }

            return idlist;
        });
        Map<String, List<String>> result = new LinkedHashMap(10);
        Iterator formIdIterator = formIds.iterator();

        // The do-while skips forms until one resolves to FormMetadata, and the method returns once
        // the id list runs out.
        while (true) {
            AbstractMetadata rtMetadata;
            String formId;
            do {
                if (!formIdIterator.hasNext()) {
                    return result;
                }

                formId = (String) formIdIterator.next();
                if (StringUtils.equals(this.getPageCache().get("id"), formId)) {
                    Map<String, Object> data = this.getFullMeta();
                    if (data != null) {
                        Map<String, Object> formMetadata = (Map) data.get(FORM_META);
                        rtMetadata = CusDevDesignerUtils.convertTo((String) formMetadata.get("ModelType"), data, this.getView());
                    } else {
                        rtMetadata = null;
                    }
                } else {
                    rtMetadata = MetadataDao.readMeta(formId, MetaCategory.Form);
                }
            } while (!(rtMetadata instanceof FormMetadata));

            Iterator checkItemIterator = checkItemList.iterator();

            while (checkItemIterator.hasNext()) {
                DeleteCheckItem checkItem = (DeleteCheckItem) checkItemIterator.next();
                String itemId = checkItem.getItemId();
                String itemKey = checkItem.getKey();
                FormMetadata metadata = (FormMetadata) rtMetadata;
                // Each layout gets its own description key of the form name and key, so references
                // from the same form are grouped per layout.
                String formDesckey = ResManager.loadKDString("%1$s（%2$s）：表单", "CusDevDesignerPlugin_24", "bos-custom-devportal-plugin", new Object[]{metadata.getName(), metadata.getKey()});
                String listDescKey = ResManager.loadKDString("%1$s（%2$s）：列表", "CusDevDesignerPlugin_25", "bos-custom-devportal-plugin", new Object[]{metadata.getName(), metadata.getKey()});
                String mobDescKey = ResManager.loadKDString("%1$s（%2$s）：移动表单", "CusDevDesignerPlugin_27", "bos-custom-devportal-plugin", new Object[]{metadata.getName(), metadata.getKey()});
                String mobListDescKey = ResManager.loadKDString("%1$s（%2$s）：移动列表", "CusDevDesignerPlugin_28", "bos-custom-devportal-plugin", new Object[]{metadata.getName(), metadata.getKey()});
                List<String> formDescList = this.getFiledRelevanceControlApListDesc(metadata, itemId, itemKey);
                if (!formDescList.isEmpty()) {
                    result.putIfAbsent(formDesckey, new ArrayList());
                    result.get(formDesckey).addAll(formDescList);
                }

                FormAp rootAp = metadata.getRootAp();
                if (rootAp instanceof BillFormAp) {
                    List<String> listDescList = this.getFiledRelevanceControlApListDesc(((BillFormAp) rootAp).getListMeta(), itemId, itemKey);
                    if (!listDescList.isEmpty()) {
                        result.putIfAbsent(listDescKey, new ArrayList());
                        result.get(listDescKey).addAll(listDescList);
                    }

                    List<String> mobDescList = this.getFiledRelevanceControlApListDesc(((BillFormAp) rootAp).getMobMeta(), itemId, itemKey);
                    if (!mobDescList.isEmpty()) {
                        result.putIfAbsent(mobDescKey, new ArrayList());
                        result.get(mobDescKey).addAll(mobDescList);
                    }

                    List<String> mobListDescList = this.getFiledRelevanceControlApListDesc(((BillFormAp) rootAp).getMobListMeta(), itemId, itemKey);
                    if (!mobListDescList.isEmpty()) {
                        result.putIfAbsent(mobListDescKey, new ArrayList());
                        result.get(mobListDescKey).addAll(mobListDescList);
                    }
                }
            }
        }
    }

    private List<String> getFiledRelevanceControlApListDesc(FormMetadata formMetadata, String itemId, String itemKey) {
        // Fields and entries match by item id; list, card, filter and sort columns match by the
        // leading part of their field key. Each match adds Name (Key). A null layout gives an
        // empty list.
        List<String> returnList = new ArrayList();
        if (formMetadata == null) {
            return returnList;
        } else {
            List<ControlAp<?>> controlApList = formMetadata.getItems();
            boolean matched = false;
            String fieldKey = "";
            Iterator controlApIterator = controlApList.iterator();

            while (controlApIterator.hasNext()) {
                ControlAp<?> controlAp = (ControlAp) controlApIterator.next();
                if (controlAp instanceof FieldAp) {
                    if (StringUtils.equals(((FieldAp) controlAp).getFieldId(), itemId)) {
                        matched = true;
                    }
                } else if (controlAp instanceof EntryAp && StringUtils.equals(itemId, ((EntryAp) controlAp).getEntryId())) {
                    matched = true;
                } else if (controlAp instanceof ListColumnAp) {
                    fieldKey = ((ListColumnAp) controlAp).getListFieldId();
                    matched = this.isFiledRelevanceControlAp(fieldKey, itemKey);
                } else if (controlAp instanceof ComboListColumnAp) {
                    fieldKey = ((ComboListColumnAp) controlAp).getListFieldId();
                    matched = this.isFiledRelevanceControlAp(fieldKey, itemKey);
                } else if (controlAp instanceof SchemeFilterColumnAp) {
                    fieldKey = ((SchemeFilterColumnAp) controlAp).getFieldName();
                    matched = this.isFiledRelevanceControlAp(fieldKey, itemKey);
                } else if (controlAp instanceof CardListColumnAp) {
                    fieldKey = ((CardListColumnAp) controlAp).getListFieldId();
                    matched = this.isFiledRelevanceControlAp(fieldKey, itemKey);
                } else if (controlAp instanceof FilterColumnAp) {
                    fieldKey = ((FilterColumnAp) controlAp).getFieldName();
                    matched = this.isFiledRelevanceControlAp(fieldKey, itemKey);
                } else if (controlAp instanceof MobSortColumnAp) {
                    fieldKey = ((MobSortColumnAp) controlAp).getFieldName();
                    matched = this.isFiledRelevanceControlAp(fieldKey, itemKey);
                }

                if (matched) {
                    returnList.add(ResManager.loadKDString("%1$s（%2$s）", "CusDevDesignerPlugin_26", "bos-custom-devportal-plugin", new Object[]{controlAp.getName(), controlAp.getKey()}));
                    matched = false;
                }
            }

            return returnList;
        }
    }

    private boolean isFiledRelevanceControlAp(String fieldKey, String key) {
        // True when the part before the first dot, underscore or hyphen equals the key. For
        // example, key amount matches amount.id, amount_x, amount-1 and amount itself, but not
        // amountx.
        return fieldKey.split("\\.")[0].equals(key) || fieldKey.split("_")[0].equals(key) || fieldKey.split("-")[0].equals(key);
    }
}
